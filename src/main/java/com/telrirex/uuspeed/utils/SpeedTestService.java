/*
 * Connects a native speed-test library, loaded once when the class loads, to a view. It declares
 * native calls to verify, initialise, release and start download or upload tests. Two callback
 * methods receive speeds and pass them to the listener. A speed other than -1 is a progress
 * report: it is stored in bits per second and shown on the dashboard. A speed of -1 ends the test:
 * per-server results are saved and summed into the final value shown, and the stored total goes
 * back to -1.
 */
package com.telrirex.uuspeed.utils;

import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract;

/**
 * THE SPEED SERVICE Class
 * 测速JNI接口
 */
public class SpeedTestService {

    public static final int VERIFY_SUCCESS = 0;

    public static final int VERIFY_FAILED = -2;

    private static SpeedTestService sInstance;

    private SpeedTestContract.View LISTENER = null;

    native public int export_speed_Verify(String strPid);

    native public int export_speed_init(String strJSON);

    native public void export_speed_uninit();

    native public int export_speed_callback(String name, String value);

    native public int export_speed_start_download(String servers[], int nThreadNum, int nCount);

    native public int export_speed_start_downlaod_wireless(String servers[], int nThreadNum, int nCount);

    native public int export_speed_start_upload(String servers[], int nThreadNum, int nCount);

    /**
     * -1 means no speed recorded yet; each final callback resets its total to this value.
     */
    private int     totalSpeedDownload  = -1;
    private int     totalSpeedUpload    = -1;

    static {
        try {
            // A load failure is ignored here, so it only shows up as UnsatisfiedLinkError when a
            // native method is first called.
            System.loadLibrary("speed");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    private SpeedTestService(){
        sInstance = this;
    }

    public static SpeedTestService getInstance(){
        if(sInstance==null){
            sInstance = new SpeedTestService();
        }
        return sInstance;
    }

    public void setListener(SpeedTestContract.View view){
        LISTENER = view;
    }

    public void clearListener(){
        LISTENER=null;
    }

    //测速返回下载速度
    public void callback_fun_download(int downloadvelocity, int len , int serverSpeedArray[], int serverIPArray[]) {
        // Bytes per second times 8 gives bits per second, e.g. 125000 B/s becomes 1000000.
        int speed = downloadvelocity*8;
        Logger.d(len + "s download speed="+downloadvelocity+"B/s("+speed+"bps)");
        // -1 marks the end of the download test rather than a measured speed.
        if(downloadvelocity==-1){
            if(LISTENER!=null){
                LISTENER.saveDownloadSeverStatus(serverSpeedArray,serverIPArray);
                int speedPrecision =0;
                for (int element:serverSpeedArray) {
                    speedPrecision+=element;
                }
                // A zero sum keeps the last progress speed as the final value.
                if(speedPrecision!=0){ //记录并显示最后的下载速度
                    totalSpeedDownload = speedPrecision ;
                }
                // E.g. 1000000 / 1024 = 976.5625 before Number2 is applied.
                LISTENER.showDownloadValue((float)Tools.Companion.Number2(((double) totalSpeedDownload / 1024)));
                // 10 is passed as the end-of-test marker.
                LISTENER.showTestingDownload(10); //设置测量结束
            }
            // Reset happens even with no listener, so the next test starts from -1.
            totalSpeedDownload = -1;
        } else {
            totalSpeedDownload = speed ;
            if(LISTENER!=null){
                LISTENER.showDashBoard((float)Tools.Companion.Number2(((double) totalSpeedDownload / 1024)),"download");
                LISTENER.showTestingDownload(len);
            }
        }
    }

    //测速返回上传速度
    public void callback_fun_upload(int uploadvelocity, int len, int serverSpeedArray[], int serverIPArray[]) {
        int speed = uploadvelocity*8;
        Logger.d(len + "s upload speed="+uploadvelocity+"B/s("+speed+"bps)");
        // Same end-of-test handling as the download callback, using the upload totals.
        if(uploadvelocity==-1){
            if(LISTENER!=null){
                LISTENER.saveUploadSeverStatus(serverSpeedArray,serverIPArray);
                int speedPrecision =0;
                for (int element:serverSpeedArray) {
                    speedPrecision+=element;
                }
                if(speedPrecision!=0){ //记录并显示最后的上传速度
                    totalSpeedUpload = speedPrecision ;
                }
                JSpeedTestUtils.log(" test:" + (int) (totalSpeedUpload / 1024) + " " + len);
                LISTENER.showUploadValue((float) Tools.Companion.Number2(((double) totalSpeedUpload / 1024)));
                LISTENER.showTestingUpload(10); //设置测量结束
            }
            totalSpeedUpload =-1;
        } else {
            totalSpeedUpload = speed ;
            if(LISTENER!=null) {
                LISTENER.showDashBoard((float) Tools.Companion.Number2(((double) totalSpeedUpload / 1024)),"upload");
                LISTENER.showTestingUpload(len);
            }
        }
    }

}
