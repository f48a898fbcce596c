/*
 * Reads CPU facts from the kernel's /proc and /sys files: core count, cpu0's maximum and current
 * clock, the CPU name, whole-system busy percentage and this process's share of CPU time.
 * getCPUUsage compares the aggregate /proc/stat counters with those its previous call saved in
 * static fields, so it needs one priming call before it returns a percentage. getProcessCpuRate
 * instead takes both samples itself around a short sleep, through getTotalCpuTime and
 * getAppCpuTime. Most readers swallow I/O failures and return a fallback such as 0, -1, "N/A", an
 * empty string or null.
 */
package com.telrirex.uuspeed.utils.devices;

import android.os.Build;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUUtils {

    /**
     * Core count reported when the real count cannot be read, including on old API levels.
     */
    private static final int DEVICEINFO_UNKNOWN = 1;

    /**
     * Saved by getCPUUsage from its previous sample; lastTime stays 0 until the first sample,
     * which makes that call return -1 instead of a percentage.
     */
    private static long lastTime = 0;
    private static long lastIdle = 0;
    private static long lastJiffies = 0;

    /**
     * Counters from the current getCPUUsage sample, copied into lastIdle and lastJiffies before it
     * returns.
     */
    private static long currentIdle = 0;
    private static long currentJiffies = 0;

    /**
     * Get the number of cpu
     */
    private static int coreNum = 0;

    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12, so cpufreq or cpuidle are not
     * counted; a bare "cpu" also passes because the digit loop runs zero times.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // matches "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    private CPUUtils() {

    }

    /**
     * Counts the cpuN entries in /sys/devices/system/cpu. GINGERBREAD_MR1 and older skip the read
     * and report 1, as do a security refusal and a null listing, which listFiles returns when the
     * directory can't be read.
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return DEVICEINFO_UNKNOWN;
        }
        File dir = null;
        try {
            dir = new File("/sys/devices/system/cpu/");
            File[] fs = dir.listFiles(CPU_FILTER);
            return fs.length;
        } catch (SecurityException e) {
            return DEVICEINFO_UNKNOWN;
        } catch (NullPointerException e) {
            return DEVICEINFO_UNKNOWN;
        }
    }

    /**
     * 获取最大频率
     */
    public static double getCpuMaxFreq() {
        // cpuinfo_max_freq is in kHz, so dividing by 1000 gives MHz: "1804800" becomes 1804.8. A
        // missing file, empty line or non-numeric text leaves 0 because every exception is
        // swallowed.
        double maxFreq = 0;
        try {
            BufferedReader in = null;
            in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String re = null;
            re = in.readLine();
            if (re != null) {
                re = re.trim();
                if (!"".equals(re.trim())) {
                    maxFreq = Double.parseDouble(re.trim()) / 1000;
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return maxFreq;
    }

    /**
     * 获取当前频率
     */
    public static String getCurCpuFreq() {
        // Returns cpu0's scaling_cur_freq text trimmed but unconverted (kHz), or "N/A" when the
        // file can't be opened or read.
        String result = "N/A";
        try {
            BufferedReader bi = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            try {
                result = bi.readLine().trim();
            } finally {
                bi.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取cpu名称
     */
    public static String getCpuName() {
        // Only the first line of /proc/cpuinfo is used; "Processor\t: some text" yields "some
        // text". I/O failures give null.
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            try {
                text = br.readLine();
            } finally {
                br.close();
            }
            // The limit of 2 keeps any later colons inside the returned value.
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Busy percentage of the whole system since the previous call, taken from the aggregate first
     * line of /proc/stat; the class lock keeps concurrent callers from mixing their samples in the
     * shared fields.
     */
    public static float getCPUUsage() {
        synchronized (CPUUtils.class) {
            synchronized (CPUUtils.class) {
                float result;

                Logger.d("Start get CPU info ");
                long currentTime = System.currentTimeMillis();

                try {
                    // The core count is computed once and cached; unlike CPU_FILTER, this filter
                    // also requires a directory.
                    if (coreNum == 0) {
                        File dir = new File("/sys/devices/system/cpu/");
                        File[] files = dir.listFiles(new java.io.FileFilter() {
                            public boolean accept(File pathname) {
                                String name = pathname.getName();
                                if (pathname.isDirectory() && name.startsWith("cpu")) {
                                    for (int i = 3; i < name.length(); i++) {
                                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                                            return false;
                                        }
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                        coreNum = files.length;
                    }

                    StringBuilder cmd = new StringBuilder()
                            .append("grep \"cpu\" ")
                            .append("/proc/stat");
                    Long nowtime = System.currentTimeMillis();
                    Logger.d("getPidsUsage 1 ----> " + cmd.toString());
                    String otherPidsInfo = " cpu:";
                    Logger.d(otherPidsInfo);
                    Logger.d("getPidsUsage 2 ----> ");

                    Logger.i("Finish Read Proc Info");

                    // grep runs as a child process; the aggregate "cpu" line of /proc/stat comes
                    // first, with per-core cpuN lines after it.
                    Process process = Runtime.getRuntime().exec(new String[]{"grep", "cpu", "/proc/stat"});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuilder output = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append("\n");
                    }
                    reader.close();
                    otherPidsInfo = output.toString();
                    String[] lines = otherPidsInfo.split("\n");

                    String local91;
                    String localT91;

                    local91 = lines[0];

                    localT91 = local91;

                    // Splitting on whitespace runs puts the label at t[0] and user, nice, system,
                    // idle, iowait, irq and softirq at t[1] to t[7]; their sum is the total tick
                    // count and t[4] is idle.
                    String[] t = localT91.split("\\s+");
                    currentJiffies = (long) Long.parseLong(t[1]) +
                            (long) Long.parseLong(t[2]) +
                            (long) Long.parseLong(t[3]) +
                            (long) Long.parseLong(t[4]) +
                            (long) Long.parseLong(t[5]) +
                            (long) Long.parseLong(t[6]) +
                            (long) Long.parseLong(t[7]);
                    Long otherJiffies = currentJiffies - lastJiffies;
                    currentIdle = (long) Long.parseLong(t[4]);

                    Logger.d("Get Total cpu info: " + currentJiffies);
                    Logger.d("Get Total cpu idle: " + currentIdle);

                    long otherIdle = currentIdle - lastIdle;
                    Logger.d("Get time gap: " + otherJiffies);
                    Logger.d("Get idle gap: " + otherIdle);
                    // With previous total 1000 and idle 800 and current total 1400 and idle 1100,
                    // the gaps are 400 and 300, giving (400 - 300) * 100 / 400 = 25.
                    result = (float) ((otherJiffies - otherIdle) * 100) / (otherJiffies);

                    // first sample or counters went backwards: only remember the values
                    if ((otherIdle < 0) | (otherJiffies < 0) || lastTime <= 0) {
                        lastIdle = currentIdle;
                        lastJiffies = currentJiffies;
                        lastTime = nowtime;
                        return -1;
                    }
                    // Saving this sample makes the next call measure only the interval since this
                    // one.
                    lastIdle = currentIdle;
                    lastJiffies = currentJiffies;
                    lastTime = nowtime;

                    String[] lines1 = new String[lines.length - 1];

                    System.arraycopy(lines, 1, lines1, 0, lines.length - 1);

                    Logger.d("Start get CPU info " + (System.currentTimeMillis() - currentTime));
                    return result;

                } catch (Exception ex) {
                    Logger.d("Cpu Catch Exception: " + ex.getMessage());
                }
                return -1;
            }
        }
    }

    /**
     * 获取CPU利用率
     */
    public static float getProcessCpuRate() {
        // Samples total then app, sleeps 360 ms, then samples app before total so the app interval
        // lies inside the total one. App ticks 50 to 59 against total 10000 to 10300 give 9 * 100
        // / 300 = 3 percent.
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(360);
        } catch (Exception e) {
        }
        float processCpuTime2 = getAppCpuTime();
        float totalCpuTime2 = getTotalCpuTime();
        return (processCpuTime2 - processCpuTime1) * 100 / (totalCpuTime2 - totalCpuTime1);
    }

    /**
     * Logs whether /proc/stat exists and its first line, then returns an empty string; the return
     * inside the try ends the loop on the first successful read, so a second pass runs only after
     * an I/O error.
     */
    public static String getCPURateDesc() {
        long[] statics = new long[2];
        long[] appStatics = new long[2];
        for (int i = 0; i < 2; i++) {
            statics[i] = 0;
            appStatics[i] = 0;
            try {
                String line;
                BufferedReader br;
                File file = new File("/proc/stat");
                Logger.d(" test:" + file.exists());
                br = new BufferedReader(new FileReader(file), 8192);
                try {
                    line = br.readLine();
                } finally {
                    br.close();
                }
                Logger.d(" test:" + line);
                return "";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    public static long getTotalCpuTimeStr() {
        // Computes the same total as getTotalCpuTime but also logs the raw first line; returns 0
        // if /proc/stat can't be read.
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/stat")), 1000);
            String load = reader.readLine();

            Logger.d(" cpu:line:" + load);
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) +
                Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    public static long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The aggregate line has two spaces after "cpu", so split(" ") leaves an empty token
            // at index 1 and the counters user to softirq land at indices 2 to 8: "cpu  10 20 30
            // 40 5 6 7" sums to 118.
            cpuInfos = load.split(" ");
            for (String t : cpuInfos) {
                Logger.d(" t:" + t);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) +
                Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    /**
     * 获取应用占用的CPU时间
     *
     * @return 应用占用的CPU时间
     */
    public static long getAppCpuTime() {

        // 获取应用占用的CPU时间
        String[] cpuInfos = null;
        try {
            // Single-space split of /proc/<pid>/stat puts utime, stime, cutime and cstime at
            // indices 13 to 16, so the sum covers this process and its waited-for children.
            // Returns 0 if the file can't be read.
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14])
                + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }

}
