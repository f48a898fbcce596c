/*
 * Gathers network facts from Android system services and java.net: the connection type, local and
 * public IP addresses, the netmask, the baseband version and serving-cell identifiers.
 * getNetWorkInfo combines a public IP from an HTTP lookup, the baseband property and the current
 * cell location into one NetWorkInfo. getCellInfo builds a one-entry CellIDInfo list that also
 * carries operator codes. Most failures are caught and turned into placeholder values rather than
 * thrown. Two string encoders, authEncode and authcode, derive keys with CodeUtils.getMD5Str and
 * emit Base64 text. All members are static, and the only shared values are the constants.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.mvp.model.bean.CellIDInfo;
import com.telrirex.uuspeed.mvp.model.bean.NetWorkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetUtils {
    /**
     * Return codes of getNetworkState; NONE means neither mobile nor Wi-Fi is connected or
     * connecting.
     */
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network the result is false.
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }


    /**
     * Mobile is checked before Wi-Fi, so when both are connected or connecting the result is
     * MOBILE. The mobile lookup tolerates a null NetworkInfo on devices without that network type.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            return MOBILE;
        }
        NetworkInfo.State wifi = manager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            return WIFI;
        }
        return NONE;
    }

    /**
     * Walks every interface and returns the first non-loopback address in enumeration order, which
     * may be IPv6. Returns an empty string when none is found or enumeration throws.
     */
    public static String getLocalIpAddress(Context context) {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            Logger.d(ex.toString());
        }
        return "";
    }

    /**
     * Calls the hidden static android.os.SystemProperties.get(key, default) by reflection, so the
     * receiver is null. Returns the property value, the default text when the property is unset,
     * or null if any reflection step throws.
     */
    private static String getBaseband() {
        String basebandVersion = null;
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
            basebandVersion = (String) result;
        } catch (Exception e) {

        }
        return basebandVersion;
    }

    public static String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return intToIp(Integer.reverseBytes(ipAddress));
    }

    /**
     * Prints the four bytes from most to least significant, each masked to 0..255 so that sign
     * extension from the arithmetic shift does not leak in; 0xC0A80101 gives 192.168.1.1.
     */
    public static String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + (i & 0xFF);
    }

    /**
     * Fetches a remote page over plain HTTP with a blocking request, so it has to run off the main
     * thread. Returns the text between the first '[' and the following ']', or null for a non-200
     * response, missing brackets or an I/O error.
     */
    public static String GetNetIp() {
        URL infoUrl = null;
        InputStream inStream = null;
        String line = "";
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://iframe.ip138.com/ic.asp");
            URLConnection connection = infoUrl.openConnection();
            httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");
                inStream.close();
                // the address is enclosed in square brackets in the page body
                int start = strber.indexOf("[") + 1;
                int end = strber.indexOf("]", start);
                if (start == 0 || end < 0) {
                    return null;
                }
                line = strber.substring(start, end);
                return line;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the returns and exceptions above, so the stream and connection are
            // released on every path, including when the success path has already closed the
            // stream.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Fills in the IP and baseband first, then the serving cell. GSM-family type codes read a
     * GsmCellLocation and CDMA-family codes a CdmaCellLocation. Any other code leaves lac, cid and
     * radio type at NetWorkInfo's defaults. A null location returns early with placeholder lac and
     * cid, and an exception keeps whatever was already set.
     */
    public static NetWorkInfo getNetWorkInfo(TelephonyManager tm) {
        NetWorkInfo moblieinfo = new NetWorkInfo();
        try {
            String ip = GetNetIp();
            // A null lookup result becomes placeholder text, and so does a null baseband below.
            if (ip == null) {
                moblieinfo.setIp("未知");
            } else {
                moblieinfo.setIp(ip);
            }
            String baseband = getBaseband();
            if (baseband == null) {
                moblieinfo.setBaseband("未知");
            } else {
                moblieinfo.setBaseband(baseband);
            }

            int type = 99;
            int cid = 0;
            int lac = 0;

            type = tm.getNetworkType();
            Logger.d("getCellIDInfo--> \t\t" + "NetworkType = " + type);
            Logger.d("getCellIDInfo--> \t\t" + "phoneType = " + tm.getPhoneType());

            // Type codes 1, 2, 3 and 8 are handled as GSM-family. The cast expects getCellLocation
            // to return a GsmCellLocation; a ClassCastException falls to the catch at the end.
            if (type == 1 || type == 2 || type == 8 || type == 3) {
                {
                    GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
                    if (gcl == null) {
                        Logger.d("GsmCellLocation is null!!!");
                        moblieinfo.setLac("未知");
                        moblieinfo.setCid("未知");
                        moblieinfo.setRadiotype("gsm");
                        return moblieinfo;
                    }

                    lac = gcl.getLac();

                    cid = gcl.getCid();
                    // Keeps only the low 16 bits, so 0x1A2B3C4D becomes 0x3C4D (15437) and -1
                    // becomes 65535.
                    cid = cid & 0xffff;

                    moblieinfo.setLac(String.valueOf(lac));
                    moblieinfo.setCid(String.valueOf(cid));
                    moblieinfo.setRadiotype("gsm");
                }
            } else {

                // Codes 4 to 7 are handled as CDMA-family, with the network id used as lac and the
                // base station id as cid.
                if (type == 4 || type == 7 || type == 5 || type == 6) {
                    CdmaCellLocation cdl = (CdmaCellLocation) tm.getCellLocation();
                    if (cdl == null) {
                        Logger.d("CdmaCellLocation is null!!!");
                        moblieinfo.setLac("未知");
                        moblieinfo.setCid("未知");
                        moblieinfo.setRadiotype("cdma");
                        return moblieinfo;
                    }
                    lac = cdl.getNetworkId();
                    cid = cdl.getBaseStationId();
                    cid = cid & 0xffff;

                    moblieinfo.setLac(String.valueOf(lac));
                    moblieinfo.setCid(String.valueOf(cid));
                    moblieinfo.setRadiotype("cdma");
                }
            }
        } catch (Exception e) {
            {
                e.printStackTrace();
                Logger.d("getnetwork wrong");
            }
        }

        Logger.d(moblieinfo.getCid() + "--" + moblieinfo.getLac());

        return moblieinfo;
    }

    /**
     * Always returns a list with exactly one CellIDInfo. The branch matching the network type adds
     * a real or placeholder entry as its last step, and any exception before that adds the
     * placeholder entry instead, so get(0) below always finds an element.
     */
    public static ArrayList<CellIDInfo> getCellInfo(TelephonyManager tm) {
        CellIDInfo info = new CellIDInfo();
        ArrayList<CellIDInfo> arr = new ArrayList<>();
        try {
            int type = tm.getNetworkType();
            Logger.d("CellIDInfo networkType: " + type);
            // This GSM list also covers codes 9, 10 and 15, which getNetWorkInfo does not handle.
            if (type == 1 || type == 2 || type == 8 || type == 10 || type == 9 || type == 15 || type == 3) {
                {

                    GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

                    // A null location yields the same placeholder entry as the unmatched-type and
                    // exception paths.
                    if (location == null) {
                        Logger.d("API getCellInfo --- Location is Null");
                        info.setCellId(-1);
                        info.setMobileCountryCode("--");
                        info.setMobileNetworkCode("--");
                        info.setCid("--");
                        info.setLac("--");
                        info.setRadioType("--");
                        info.setCidJustGet(65534);
                        arr.add(info);
                        return arr;
                    }


                    // The first three characters of the operator string become the MCC and the
                    // rest the MNC. A string shorter than three characters throws and ends in the
                    // placeholder entry.
                    String operator = tm.getNetworkOperator();
                    String mcc = operator.substring(0, 3);
                    String mnc = operator.substring(3);

                    int jcid = location.getCid();
                    // The raw cid is stored before masking, while cellId and cid hold only the low
                    // 16 bits.
                    info.setCidJustGet(jcid);
                    jcid = jcid & 0xffff;
                    int jlac = location.getLac();

                    info.setCellId(jcid);
                    info.setMobileCountryCode(mcc);
                    info.setMobileNetworkCode(mnc);
                    info.setCid(String.valueOf(jcid));
                    info.setLac(String.valueOf(jlac));
                    info.setRadioType("gsm");
                    arr.add(info);
                }

            } else if (type == 4 || type == 7 || type == 5 || type == 6) {
                // No null check is made here: a null location throws inside the try, and the outer
                // catch adds the placeholder entry.
                CdmaCellLocation location1 = (CdmaCellLocation) tm.getCellLocation();

                Logger.d("CDMA-CellInfo");

                int baseStationId = location1.getBaseStationId();
                int networkId = location1.getNetworkId();
                int systemId = location1.getSystemId();
                int jlac1 = location1.getNetworkId();
                int jcid1 = location1.getBaseStationId();


                info.setCidJustGet(jcid1);
                // cellId keeps the unmasked base station id while cid is masked to 16 bits. The
                // CDMA system id is stored as the MNC.
                info.setCellId(baseStationId);
                info.setLocationAreaCode(networkId);
                info.setMobileNetworkCode(String.valueOf(systemId));
                String operator1 = tm.getNetworkOperator();
                String mcc1 = operator1.substring(0, 3);
                info.setMobileCountryCode(mcc1);
                info.setLac(String.valueOf(jlac1));
                info.setCid(String.valueOf(jcid1 & 0xffff));
                info.setRadioType("cdma");


                arr.add(info);
            } else if (type <= 10) {

                info.setCellId(-1);
                info.setMobileCountryCode("--");
                info.setMobileNetworkCode("--");
                info.setCid("--");
                info.setLac("--");
                info.setRadioType("--");
                info.setCidJustGet(65534);
                arr.add(info);
            } else {
                // unknown newer network type: try GSM location first, then CDMA
                int cid = -1;
                int lac = -1;
                // A failed cast or a null location moves on to the CDMA attempt. If both fail, cid
                // and lac stay -1, and the radio type is still reported as gsm.
                try {
                    GsmCellLocation gsmlocation = (GsmCellLocation) tm.getCellLocation();
                    cid = gsmlocation.getCid();
                    info.setCidJustGet(cid);
                    cid = cid & 0xffff;
                    lac = gsmlocation.getLac();
                } catch (Exception e) {
                    try {
                        CdmaCellLocation cdmalocation = (CdmaCellLocation) tm.getCellLocation();
                        lac = cdmalocation.getNetworkId();
                        cid = cdmalocation.getBaseStationId();
                        info.setCidJustGet(cid);
                        cid = cid & 0xffff;
                    } catch (Exception e1) {
                        lac = -1;
                    }
                }

                String operator = tm.getNetworkOperator();
                String mcc = operator.substring(0, 3);
                String mnc = operator.substring(3);

                info.setCellId(cid);
                info.setMobileCountryCode(mcc);
                info.setMobileNetworkCode(mnc);
                info.setCid(String.valueOf(cid));
                info.setLac(String.valueOf(lac));
                info.setRadioType("gsm");


                arr.add(info);
            }
        } catch (Exception e) {
            info.setCellId(-1);
            info.setMobileCountryCode("--");
            info.setMobileNetworkCode("--");
            info.setCid("--");
            info.setLac("--");
            info.setRadioType("--");
            info.setCidJustGet(65534);
            arr.add(info);

        }
        Logger.d(arr.get(0).getCid() + "--" + arr.get(0).getLac());
        return arr;
    }

    /**
     * Builds a dotted netmask from a prefix length. Zero is handled separately because Java masks
     * shift distances to five bits, so a shift by 32 would leave all ones. Example: 24 gives
     * 0xFFFFFF00, which prints as 255.255.255.0.
     */
    private static String shortToMask(short prefixLength) {
        int mask = prefixLength == 0 ? 0 : 0xffffffff << (32 - prefixLength);
        int partsNum = 4;
        int bitsOfPart = 8;
        int maskParts[] = new int[partsNum];
        int selector = 0x000000ff;

        // Byte i, counted from the low end, goes to position 3 - i, so maskParts[0] holds the most
        // significant byte.
        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }

        String result = "";
        result = result + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
    }

    // Base64 of the input, split in halves, each prefixed with part of a length-derived MD5 and partly reversed
    public static String authEncode(String para) {
        // The digest key depends only on the Base64 length. For example, "abc" encodes to "YWJj"
        // (4 chars), so the key is the MD5 of the literal followed by 4, and the halves are "YW"
        // and "Jj". The output is 4 digest chars, '+', both scrambled halves, 4 chars of the MD5
        // of those first 4, then '='.
        String clear = "telrirex";
        // Flag 0 is Base64.DEFAULT, which wraps long output, so newlines are stripped before the
        // length is taken.
        String new_para = new String(Base64.encode(para.getBytes(StandardCharsets.UTF_8), 0)).replace("\n", "");
        int para_len = new_para.length();
        String new_key = CodeUtils.getMD5Str(clear + "" + para_len);
        String key_a = new_key.substring(0, 16);
        String key_b = new_key.substring(new_key.length() - 16, new_key.length());
        String _key = new_key.substring(0, 4);
        // For odd lengths the second half gets the extra character.
        String new_para_a = new_para.substring(0, para_len / 2);
        String new_para_b = new_para.substring(para_len / 2);
        new_para_a = key_a + new_para_a;
        new_para_b = key_b + new_para_b;
        new_para_a = rev_telrirex(new_para_a, 4);
        new_para_b = rev_telrirex(new_para_b, 4);
        new_key = CodeUtils.getMD5Str(_key).substring(0, 4);

        return _key + "+" + new_para_a + new_para_b + new_key + "=";
    }

    /**
     * Keeps the first num characters and reverses the rest, so ("abcdefg", 4) gives "abcdgfe".
     * Strings no longer than num are reversed whole.
     */
    private static String rev_telrirex(String new_key, int num) {
        String result;
        if (new_key.length() > num) {
            result = new_key.substring(0, num) + reverse(new_key.substring(num));
        } else {
            result = reverse(new_key);
        }
        return result;
    }

    private static String reverse(String str) {
        StringBuffer sb = new StringBuffer(str);
        sb = sb.reverse();
        return sb.toString();
    }

    // RC4-style stream cipher keyed from the MD5 of the key, output Base64 without padding
    public static String authcode(String string, String key) {
        // A null or empty key falls back to the literal.
        if (TextUtils.isEmpty(key)) {
            key = "telrirex";
        }

        // Two subkeys come from the halves of the key digest: the first half feeds the cipher key
        // and the second salts the checksum. The substring calls need the digest to be at least 32
        // characters long.
        key = CodeUtils.getMD5Str(key);
        String alt_key = CodeUtils.getMD5Str(key.substring(16, 32));
        key = CodeUtils.getMD5Str(key.substring(0, 16));


        // The last four characters of a digest of a random long vary the cipher key on each call
        // and are put in front of the output.
        String random_data = "" + new SecureRandom().nextLong();
        random_data = CodeUtils.getMD5Str(random_data);
        random_data = random_data.substring(random_data.length() - 4);

        String encode = key + CodeUtils.getMD5Str(key + random_data);
        char[] encode_char = encode.toCharArray();
        int len_a = encode.length();

        // Plaintext layout: ten '0' characters, then 16 digest characters of the string combined
        // with the second subkey, then the string itself.
        String source_string = "0000000000" + CodeUtils.getMD5Str(string + alt_key).substring(0, 16);
        source_string = source_string + string;

        char[] source_char = source_string.toCharArray();
        int len_b = source_string.length();
        StringBuffer result = new StringBuffer();
        int[] rndkey = new int[256];
        int[] sbox = new int[256];
        // Key scheduling: sbox starts as the identity permutation, and rndkey repeats the key
        // characters cyclically over all 256 slots. Then each slot is swapped with the one chosen
        // by the running sum j.
        for (int i = 0; i <= 255; i++) {
            sbox[i] = i;
        }
        for (int i = 0; i <= 255; i++) {
            rndkey[i] = Integer.valueOf(encode_char[i % len_a]);
        }


        int j = 0, i = 0;
        for (i = 0; i < 256; i++) {
            j = (j + sbox[i] + rndkey[i]) % 256;
            int tmp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = tmp;
        }
        int a = 0;
        j = 0;

        // For each character, a and j advance and two sbox entries swap. The entry at their sum
        // mod 256 is then XORed into the character code, so characters above 255 keep their high
        // bits.
        for (i = 0; i < len_b; i++) {
            a++;
            a = a % 256;
            j = (j + sbox[a]) % 256;
            int tmp2 = sbox[a];
            sbox[a] = sbox[j];
            sbox[j] = tmp2;
            int s = Integer.valueOf(source_char[i]) ^ sbox[(sbox[a] + sbox[j]) % 256];
            char result_char = (char) s;
            String ss = String.valueOf(result_char);
            byte[] tmpresult;
            try {
                tmpresult = ss.getBytes("utf-8");
                String sss = new String(tmpresult);
                int length = sss.length();
                int jj = tmpresult.length;
                result.append(ss);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Logger.i("encode ==>result:" + result);
        Logger.i("encode ==>Base64.encode=" + new String(Base64.encode("test".getBytes(StandardCharsets.UTF_8), 0)));
        // The XORed characters are UTF-8 encoded, so codes of 128 and up take two or more bytes
        // before Base64. Padding is removed and the four random characters go in front.
        result = new StringBuffer(new String(Base64.encode(result.toString().getBytes(StandardCharsets.UTF_8), 0)).replace("=", ""));
        result.insert(0, random_data);
        return result.toString().replace("=", "");
    }


    public static String getMacAddress() {
        StringBuffer sb = new StringBuffer();


        String macAddress = sb.toString();
        Logger.d("----getMacAddress--1-- " + sb.toString());

        return macAddress;
    }

    public static String getNetmask() {
        String local_netmask = "255.255.255.0";
        try {
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return local_netmask;
            }
            for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
                if (ia.getAddress() instanceof Inet4Address) {
                    local_netmask = shortToMask(ia.getNetworkPrefixLength());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return local_netmask;
    }

    public static void getCell(TelephonyManager tm) {
    }

}
