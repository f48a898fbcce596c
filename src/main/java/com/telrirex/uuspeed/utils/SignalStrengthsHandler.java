package com.telrirex.uuspeed.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the signal strength of each active SIM. refresh() listens per active subscription
 * (slot 0 reports through updateSim1, slot 1 through updateSim2) and tells the listener of a slot
 * without an active subscription with subId -1 and no signal. Reading subscriptions needs the
 * phone-state permission; without it no SIM is reported.
 */
@SuppressWarnings("deprecation")
public class SignalStrengthsHandler {

    public interface SignalStatusListener {
        void updateSim1(int subId, SignalStrength signalStrength, String carrierName);

        void updateSim2(int subId, SignalStrength signalStrength, String carrierName);
    }

    @SuppressLint("StaticFieldLeak")
    private static SignalStrengthsHandler instance;

    private final Context context;
    private SignalStatusListener listener;
    private final List<TelephonyManager> managers = new ArrayList<>();
    private final List<PhoneStateListener> phoneStateListeners = new ArrayList<>();

    private SignalStrengthsHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SignalStrengthsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SignalStrengthsHandler(context);
        }
        return instance;
    }

    public void setSignalStatusListener(SignalStatusListener listener) {
        this.listener = listener;
        refresh();
    }

    /**
     * Drops the listeners of the last call and listens again to the SIMs active now. Runs on a
     * thread with a Looper (the main thread), where the signal callbacks then arrive.
     */
    public void refresh() {
        for (int i = 0; i < managers.size(); i++) {
            managers.get(i).listen(phoneStateListeners.get(i), PhoneStateListener.LISTEN_NONE);
        }
        managers.clear();
        phoneStateListeners.clear();
        if (listener == null) {
            return;
        }
        boolean[] slotActive = new boolean[2];
        for (SubscriptionInfo info : activeSubscriptions()) {
            final int slot = info.getSimSlotIndex();
            if (slot < 0 || slot > 1) {
                continue;
            }
            slotActive[slot] = true;
            final int subId = info.getSubscriptionId();
            final String carrierName = info.getCarrierName() == null ? null : info.getCarrierName().toString();
            TelephonyManager manager = telephonyManager(context, subId);
            if (manager == null) {
                continue;
            }
            PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    report(slot, subId, signalStrength, carrierName);
                }
            };
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            managers.add(manager);
            phoneStateListeners.add(phoneStateListener);
        }
        for (int slot = 0; slot < 2; slot++) {
            if (!slotActive[slot]) {
                report(slot, -1, null, null);
            }
        }
    }

    private void report(int slot, int subId, SignalStrength signalStrength, String carrierName) {
        SignalStatusListener l = listener;
        if (l == null) {
            return;
        }
        if (slot == 0) {
            l.updateSim1(subId, signalStrength, carrierName);
        } else {
            l.updateSim2(subId, signalStrength, carrierName);
        }
    }

    private List<SubscriptionInfo> activeSubscriptions() {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> list = sm == null ? null : sm.getActiveSubscriptionInfoList();
            return list == null ? new ArrayList<SubscriptionInfo>() : list;
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    private static TelephonyManager telephonyManager(Context context, int subId) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return tm.createForSubscriptionId(subId);
        }
        return tm;
    }

    /**
     * The TelephonyManager.NETWORK_TYPE_* of the subscription's data connection;
     * NETWORK_TYPE_UNKNOWN (0) when it can't be read.
     */
    public static int getNetType(Context context, int subId) {
        TelephonyManager tm = telephonyManager(context, subId);
        if (tm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * The signal level, 0 (none) to 4 (great).
     */
    public static int getSignalStrengthsLevel(SignalStrength signalStrength) {
        return signalStrength.getLevel();
    }

    /**
     * The signal in dBm, from the first reported cell technology; for GSM on older systems
     * -113 + 2 * ASU. 99 when GSM reports no ASU.
     */
    public static int getSignalStrengthsDbm(SignalStrength signalStrength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
            if (!strengths.isEmpty()) {
                return strengths.get(0).getDbm();
            }
        }
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            return asu == 99 ? 99 : -113 + 2 * asu;
        }
        return signalStrength.getCdmaDbm();
    }

    /**
     * The subscription id of the default data SIM, -1 when none is known.
     */
    public static int getDefalutDataID(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int id = SubscriptionManager.getDefaultDataSubscriptionId();
            return id == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? -1 : id;
        }
        return -1;
    }
}
