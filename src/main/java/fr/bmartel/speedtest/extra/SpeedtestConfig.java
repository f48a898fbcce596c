package fr.bmartel.speedtest.extra;

/**
 * Settings of the upload test. Times are in seconds, timeouts in milliseconds, buffer sizes in
 * bytes (-1: the system's), the upload chunk size in MiB.
 */
public class SpeedtestConfig implements Cloneable {

    /** MiB sent in each POST. */
    private int ul_ckSize = 20;
    /** "fail": a stream stops at its first error; "attempt-restart": it reconnects once. */
    private String errorHandlingMode = "attempt-restart";
    private int ul_connectTimeout = 5000;
    private int ul_soTimeout = 10000;
    private int ul_recvBuffer = -1;
    private int ul_sendBuffer = 16384;
    /** Seconds of upload that are not counted, while the connections speed up. */
    private double ul_graceTime = 3;
    /** Longest upload, in seconds. */
    private int time_ul_max = 15;
    /** Whether a fast link ends the test sooner than time_ul_max. */
    private boolean time_auto = true;
    /** Factor for the HTTP and TCP bytes that the count of the body leaves out. */
    private double overheadCompensationFactor = 1.06;
    /** Whether results are in Mebibit/s instead of Megabit/s. */
    private boolean useMebibits = false;

    public int getUl_ckSize() {
        return ul_ckSize;
    }

    public String getErrorHandlingMode() {
        return errorHandlingMode;
    }

    public int getUl_connectTimeout() {
        return ul_connectTimeout;
    }

    public int getUl_soTimeout() {
        return ul_soTimeout;
    }

    public int getUl_recvBuffer() {
        return ul_recvBuffer;
    }

    public int getUl_sendBuffer() {
        return ul_sendBuffer;
    }

    public double getUl_graceTime() {
        return ul_graceTime;
    }

    public int getTime_ul_max() {
        return time_ul_max;
    }

    public boolean getTime_auto() {
        return time_auto;
    }

    public double getOverheadCompensationFactor() {
        return overheadCompensationFactor;
    }

    public boolean getUseMebibits() {
        return useMebibits;
    }

    @Override
    public SpeedtestConfig clone() {
        try {
            return (SpeedtestConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
