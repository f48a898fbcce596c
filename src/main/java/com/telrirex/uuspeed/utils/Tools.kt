package com.telrirex.uuspeed.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat

import com.google.gson.Gson
import com.telrirex.arc.logreport.common.utils.FileUtils
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.PublicIpInfo

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Device, network and formatting helpers. Speeds handed in are Kbps (1 Mbps = 1024 Kbps), sizes
 * are bytes and times are epoch milliseconds unless a member says otherwise.
 */
class Tools private constructor() {

    companion object {
        /**
         * The FileProvider the app declares; its paths cover filesDir (the CSV export and the
         * downloaded update).
         */
        private const val FILE_PROVIDER_AUTHORITY = "com.telrirex.uuspeed.csvfileprovider"

        private val tools: Tools by lazy { Tools() }

        fun getInstance(): Tools = tools

        /**
         * Rounded half up to two decimals: 12.345 gives 12.35. Takes a Float as its decimal text,
         * so 1.23f gives 1.23. NaN and infinities come back unchanged.
         */
        fun Number2(value: Number): Double {
            val d = value.toDouble()
            if (d.isNaN() || d.isInfinite()) return d
            return BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
        }

        /**
         * value rounded half up to scale decimals: formatDouble(1.505, 2) gives 1.51.
         */
        fun formatDouble(value: Double, scale: Int): Double {
            if (value.isNaN() || value.isInfinite()) return value
            return BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()
        }

        /**
         * The epoch milliseconds of time read with format; throws ParseException when time does
         * not match it.
         */
        fun stringToLong(time: String, format: String): Long {
            return SimpleDateFormat(format, Locale.getDefault()).parse(time)!!.time
        }

        /**
         * kbps (a Kbps number as text) in unit, with two decimals: "Mbps" divides by 1024,
         * "KB/s" by 8, "MB/s" by 8 and 1024; another unit keeps Kbps. Null or text that is no
         * number counts as 0. Example: ("2048", "Mbps") gives "2.00", ("2048", "MB/s") gives "0.25".
         */
        fun formateKbpsToTarget(kbps: String?, unit: String): String {
            val value = kbps?.trim()?.toDoubleOrNull() ?: 0.0
            val target = when (unit) {
                "Mbps" -> value / 1024
                "KB/s" -> value / 8
                "MB/s" -> value / 8 / 1024
                else -> value
            }
            return DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(target)
        }

        /**
         * The file name, in filesDir, under which the avatar at url is kept: the same url always
         * gives the same name.
         */
        fun getAvatarIconName(url: String): String {
            return "avatar_" + CodeUtils.getMD5Str(url)
        }

        /**
         * Saves a failed test for the log report: a new file test_<epoch ms>.log in
         * FileUtils.LOG_TEMP_DIR whose first line is data as Gson JSON, which the application's
         * log-report strategy reads back and sends (share_url carries the error text). A file
         * that can't be written is skipped.
         */
        fun initErrorLog(data: HistoryData) {
            try {
                val file = File(FileUtils.LOG_TEMP_DIR + "test_" + System.currentTimeMillis() + ".log")
                file.parentFile?.mkdirs()
                file.writeText(Gson().toJson(data) + "\n")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The device id sent as device_imei: the Android id, kept in the android_id preference once
     * read. When the system gives none, a random id is kept in its place.
     */
    fun getIMEI(context: Context): String {
        if (UUSpeedApplication.device_android_id.isEmpty()) {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            UUSpeedApplication.device_android_id =
                if (androidId.isNullOrEmpty()) UUID.randomUUID().toString().replace("-", "").substring(0, 16)
                else androidId
        }
        return UUSpeedApplication.device_android_id
    }

    /**
     * The sign of a request: CodeUtils.getMD5Str of the query string.
     */
    fun getSignatureString(str: String): String = CodeUtils.getMD5Str(str)

    /**
     * Lowercase hex MD5 of the app's first signing certificate; "" when there is none.
     */
    val signatureStr: String
        get() = try {
            val context = UUSpeedApplication.context
            @Suppress("DEPRECATION")
            val signatures = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            if (signatures.isNullOrEmpty()) "" else {
                MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())
                    .joinToString("") { String.format("%02x", it) }
            }
        } catch (e: Exception) {
            ""
        }

    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    @Suppress("DEPRECATION")
    fun getAPPVersion(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    val deviceModel: String
        get() = Build.MODEL

    val deviceManufacturer: String
        get() = Build.MANUFACTURER

    val deviceVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * The language code of the default locale, such as "zh".
     */
    val lang: String
        get() = Locale.getDefault().language

    /**
     * The generation of a TelephonyManager network type: "2G", "3G", "4G", "5G" or "UNKNOWN".
     */
    fun getMobileNetType(networkType: Int): String = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
        // 19 is LTE carrier aggregation
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> "4G"
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        else -> "UNKNOWN"
    }

    /**
     * The generation (getMobileNetType) of the mobile data network; "UNKNOWN" when it can't be
     * read.
     */
    fun isFastMobileNetwork(context: Context): String {
        val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: return "UNKNOWN"
        val type = try {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tm.dataNetworkType else tm.networkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        return getMobileNetType(type)
    }

    /**
     * The active connection: "WIFI", the mobile generation ("2G" … "5G"), or "UNKNOWN" when
     * there is none.
     */
    @Suppress("DEPRECATION")
    fun getNetWorkType(context: Context): String {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        if (info == null || !info.isConnected) return "UNKNOWN"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_MOBILE -> getMobileNetType(info.subtype)
            else -> "UNKNOWN"
        }
    }

    /**
     * Like getNetWorkType, read from the transports of the active network where the system gives
     * them: "WIFI", the mobile data generation, or "UNKNOWN".
     */
    fun getcurrentNetwork(context: Context): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return getNetWorkType(context)
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return getNetWorkType(context)
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> isFastMobileNetwork(context)
            else -> "UNKNOWN"
        }
    }

    /**
     * This device's IPv4 address on its network: the Wi-Fi address while on Wi-Fi, otherwise
     * the first non-loopback interface address; "UNKNOWN" when there is none.
     */
    fun getLocalIpAddress(context: Context): String {
        try {
            if (NetworkUtil.isWifi(context)) {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                @Suppress("DEPRECATION")
                val ip = wm?.connectionInfo?.ipAddress ?: 0
                if (ip != 0) {
                    return IpScanner.intToIpAddress(ip.toLong())
                }
            }
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return "UNKNOWN"
            for (networkInterface in interfaces) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress ?: continue
                    }
                }
            }
        } catch (e: Exception) {
        }
        return "UNKNOWN"
    }

    /**
     * Asks the app's server (api/index, the request SpeedTestPresenter.iprequest makes) for this
     * device's public address and operator. Blocks: call it off the main thread. null when the
     * server can't be reached or doesn't answer with status 1.
     */
    fun getPublicIpAddress(): PublicIpInfo? {
        return try {
            val str = "device_imei=" + getIMEI(UUSpeedApplication.context)
            val answer = RetrofitManager.service
                .iprequest(NetUtils.authEncode(str + "&sign=" + getSignatureString(str)))
                .blockingFirst()
            if (answer.status != 1) null
            else PublicIpInfo(PublicIpInfo.Data(answer.data.ip, answer.data.isp))
        } catch (e: Exception) {
            null
        }
    }

    fun isInstallWechat(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

    fun isInstallMobileQQ(context: Context): Boolean = isInstalled(context, "com.tencent.mobileqq")

    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Opens the system installer on the APK at path (a file in filesDir), through the app's
     * FileProvider from Android 7 on.
     */
    fun install(context: Context, path: String) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    fun isChinaPhoneLegal(str: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(str)

    /**
     * True while vipIndate, an epoch time in seconds, is not yet past. Null, empty or unreadable
     * text is no VIP.
     */
    fun isVIP(vipIndate: String?): Boolean {
        val seconds = vipIndate?.trim()?.toLongOrNull() ?: return false
        return seconds > 0 && seconds * 1000 >= System.currentTimeMillis()
    }

    /**
     * value rounded half up to scale decimals: (6.4567, 2) gives 6.46.
     */
    fun toScaleBitDouble(value: Double, scale: Int): Double = formatDouble(value, scale)

    /**
     * Hides the soft keyboard of activity.
     */
    fun hindInput(context: Context, activity: Activity) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun format(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /** "MM-dd", e.g. "05-12" */
    fun formatDayTime(time: Long): String = format(time, "MM-dd")

    /** "yyyy-MM-dd", the form timeStringToDate reads back */
    fun formatYearTime(time: Long): String = format(time, "yyyy-MM-dd")

    /** "HH:mm:ss" */
    fun formatSecondTime(time: Long): String = format(time, "HH:mm:ss")

    /** "HH:mm" */
    fun formatHourTime(time: Long): String = format(time, "HH:mm")

    /** "HH时mm分", e.g. "14时05分" */
    fun formatChineseHourTime(time: Long): String = format(time, "HH时mm分")

    /** "HH:mm:ss.SSS" */
    fun formatMillsecondTime(time: Long): String = format(time, "HH:mm:ss.SSS")

    /** "yyyy-MM-dd HH:mm:ss" */
    fun formatAllTime(time: Long): String = format(time, "yyyy-MM-dd HH:mm:ss")

    /** The day as a group title, "yyyy年MM月dd日"; formatYearDayLong reads it back */
    fun formatYearDayTime(time: Long): String = format(time, "yyyy年MM月dd日")

    /**
     * The epoch milliseconds of a formatYearDayTime title; 0 when it can't be read.
     */
    fun formatYearDayLong(day: String): Long = try {
        stringToLong(day, "yyyy年MM月dd日")
    } catch (e: Exception) {
        0L
    }

    /**
     * A duration in milliseconds as "mm:ss": 3000 gives "00:03".
     */
    fun formatMinSecondTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * time read with format; null when it doesn't match.
     */
    fun timeStringToDate(time: String, format: String): Date? = try {
        SimpleDateFormat(format, Locale.getDefault()).parse(time)
    } catch (e: Exception) {
        null
    }

    /**
     * The rate of bytes over time as "KB/s" or, from 1 MB/s, "MB/s", two decimals. time is in
     * seconds, or in milliseconds with bytes times 1000: (2048, 1) gives "2.00KB/s".
     */
    fun getSpeedText(bytes: Long, time: Long): String {
        val perSecond = if (time > 0) bytes.toDouble() / time else 0.0
        return if (perSecond >= 1024 * 1024) String.format(Locale.US, "%.2fMB/s", perSecond / 1024 / 1024)
        else String.format(Locale.US, "%.2fKB/s", perSecond / 1024)
    }

    /**
     * A duration in seconds as "HH:mm:ss": 65 gives "00:01:05".
     */
    fun getTimeFormat(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)

    /**
     * The running clock one second on: "00:00:59" gives "00:01:00". Text that isn't a clock
     * counts as 0 seconds.
     */
    fun getTimeText(text: String): String {
        var seconds = 0L
        for (part in text.trim().split(":")) {
            seconds = seconds * 60 + (part.trim().toLongOrNull() ?: return getTimeFormat(1))
        }
        return getTimeFormat(seconds + 1)
    }

    /**
     * bytes in KB, MB or GB (steps of 1024) with two decimals; the unit is the last two
     * characters: 1572864.0 gives "1.50MB".
     */
    fun getTrafficFormat(bytes: Double): String = when {
        bytes >= 1024.0 * 1024 * 1024 -> String.format(Locale.US, "%.2fGB", bytes / 1024 / 1024 / 1024)
        bytes >= 1024.0 * 1024 -> String.format(Locale.US, "%.2fMB", bytes / 1024 / 1024)
        else -> String.format(Locale.US, "%.2fKB", bytes / 1024)
    }

    /**
     * The full size of the display in pixels (x width, y height).
     */
    fun getWindowDisplay(context: Context): Point {
        val point = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(point)
        return point
    }

    /**
     * The drawable resId tinted in the light theme's grey, for icons drawn on the light
     * background.
     */
    fun changeThemeDrawable(context: Context, resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, resId)?.mutate() ?: return null
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, R.color.light_mode_grey_70))
        return wrapped
    }
}
