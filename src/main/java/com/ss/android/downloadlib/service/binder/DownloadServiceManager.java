/*
 * Keeps one binding to a remote download service reached through the IDownloadService binder, and
 * routes download requests to it. connect reads the service action and package names from
 * settings, resolves exactly one matching service and binds to it. sendRequest sends a request
 * straight to the binder when connected, or queues it while a bind is under way. When the
 * connection arrives, queued requests are flushed and every registered ServiceCallback is told,
 * while disconnect unbinds and empties both lists. The connection callbacks, sendRequest and
 * disconnect all synchronize on the shared lock object.
 */
package com.ss.android.downloadlib.service.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.downloadlib.addownload.DownloadSettings;
import com.ss.android.socialbase.appdownloader.utils.ConfigDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadServiceManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private volatile static DownloadServiceManager instance;

    /**
     * Binder proxy, null until onServiceConnected and again after a disconnection or disconnect;
     * sendRequest treats non-null as connected.
     */
    public IDownloadService service;

    private boolean bindOnStart = true;
    private boolean forceRebind = false;
    /**
     * True from an accepted bindService call until a connection callback, so repeated connect or
     * sendRequest calls don't start a second bind.
     */
    private volatile boolean binding = false;

    /**
     * Requests accepted while a bind is under way, sent in insertion order by flushPendingRequests
     * once the binder arrives.
     */
    private final List<Pair<DownloadRequest, DownloadListener>> pendingRequests = new ArrayList<>();
    public final List<ServiceCallback> listeners = new ArrayList<>();

    /**
     * Put into any request whose packageName is empty.
     */
    private String defaultPackageName = "";
    private Context appContext;

    /**
     * Decoded from settings and cached for the process; connect decodes again only while
     * serviceAction is still empty.
     */
    private static String servicePackageName = "";
    private static String serviceAction = "";
    private static String hostPackageName = "";

    private DownloadServiceManager() {

    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Flushing under the lock keeps a concurrent sendRequest from adding to the queue in
            // the middle of the flush.
            synchronized (lock) {
                setBinding(false);
                service = IDownloadService.Stub.asInterface(iBinder);
                flushPendingRequests();
                for (ServiceCallback callback : listeners) {
                    callback.onConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With service back to null, the next sendRequest tries to bind again through connect.
            synchronized (lock) {
                setBinding(false);
                service = null;
                for (ServiceCallback callback : listeners) {
                    callback.onDisconnected();
                }
            }
        }
    };

    /**
     * Returns true when already connected, when a bind is already under way or when context is
     * null. Returns false when no single matching service resolves or bindService refuses;
     * forceRebind is only stored here for later retries from sendRequest.
     */
    public boolean connect(Context context, boolean forceRebind) {

        // Service action and package names are stored encoded in the settings
        if (TextUtils.isEmpty(serviceAction)) {
            // All three encoded values are decoded with the same key, read from field "s".
            final JSONObject config = DownloadSettings.getConfig();
            final String key = config.optString("s");
            serviceAction = ConfigDecoder.decode(config.optString("q"), key);
            servicePackageName = ConfigDecoder.decode(config.optString("u"), key);
            hostPackageName = ConfigDecoder.decode(config.optString("w"), key);
        }

        this.forceRebind = forceRebind;
        if (context != null) {
            this.appContext = context.getApplicationContext();

            // Falls back to the caller's own package when settings give no host name; this value
            // is stamped on every request.
            if (TextUtils.isEmpty(hostPackageName)) {
                hostPackageName = appContext.getPackageName();
            }

            if (service == null && !isBinding()) {
                Intent intent = buildServiceIntent(context);
                if (intent == null) {
                    return false;
                }
                // BIND_AUTO_CREATE starts the service if needed, and binding stays true only if
                // the system accepted the bind.
                boolean bound = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
                setBinding(bound);
                return bound;
            }
        }
        return true;
    }

    /**
     * Returns an explicit intent only when the action resolves to exactly one service and that
     * service sits in servicePackageName. Otherwise it returns null, for example when two services
     * resolve or the package differs.
     */
    public Intent buildServiceIntent(Context context) {
        Intent commonIntent = new Intent();
        commonIntent.setAction(serviceAction);
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(commonIntent, 0);
        Intent intent = null;
        if (resolveInfos != null && resolveInfos.size() == 1) {
            Iterator<ResolveInfo> iterator = resolveInfos.iterator();
            String packageName;
            String name;
            // With one entry the loop runs at most twice: either the package matches on the first
            // pass, or the second pass finds the iterator empty and returns null.
            do {
                if (!iterator.hasNext()) {
                    return intent;
                }
                ResolveInfo resolveInfo = iterator.next();
                packageName = resolveInfo.serviceInfo.packageName;
                name = resolveInfo.serviceInfo.name;
            } while (!servicePackageName.equals(packageName));
            ComponentName component = new ComponentName(packageName, name);
            intent = new Intent(commonIntent);
            intent.setComponent(component);
        }
        return intent;
    }

    /**
     * Unbinds only when a connection exists or is pending, but always empties listeners and queued
     * requests, so callbacks must be added again after a later connect.
     */
    public void disconnect() {
        synchronized (lock) {
            if (service != null || isBinding()) {
                appContext.unbindService(serviceConnection);
                service = null;
                setBinding(false);
            }
            listeners.clear();
            pendingRequests.clear();
        }
    }

    public final Object lock = new Object();

    /**
     * Stamps the host package and a default package name, then either sends now or queues the
     * request. A RemoteException is only printed.
     */
    public void sendRequest(DownloadRequest request, DownloadListener listener) {
        synchronized (lock) {
            request.hostPackageName = hostPackageName;
            if (TextUtils.isEmpty(request.packageName)) {
                request.packageName = defaultPackageName;
            }
            if (service != null) {
                try {
                    service.sendRequest(request, listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // If no bind is under way and connect fails, the request is dropped without
                // notice.
                if (isBinding() || connect(appContext, forceRebind)) {
                    pendingRequests.add(Pair.create(request, listener));
                }
            }
        }
    }

    /**
     * Expects the caller to hold lock and service to be set, as onServiceConnected does; a failed
     * send doesn't stop the loop, and the queue is cleared either way.
     */
    public void flushPendingRequests() {
        for (Pair<DownloadRequest, DownloadListener> pair : pendingRequests) {
            try {
                service.sendRequest(pair.first, pair.second);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        pendingRequests.clear();
    }


    public static DownloadServiceManager getInstance() {
        if (instance == null) {
            synchronized (DownloadServiceManager.class) {
                if (instance == null) {
                    instance = new DownloadServiceManager();
                }
            }
        }
        return instance;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public interface ServiceCallback {

        void onConnected();

        void onDisconnected();
    }
}
