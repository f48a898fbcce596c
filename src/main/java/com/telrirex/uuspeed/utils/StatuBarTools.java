/*
 * Reads display and window metrics to judge whether the system shows soft navigation keys and to
 * report screen, window and status-bar heights. Most methods take a Context and cast it to
 * Activity to reach its window or window manager; a context that is not an Activity gives 0 or
 * false. isShowNavBar combines the other helpers: it subtracts getStatusBarHeight from
 * getRealHeight and compares the result with the visible frame height. Results are pixel counts.
 */
package com.telrirex.uuspeed.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;

public class StatuBarTools {

    /**
     * 判断当前设备是否包含了虚拟按键
     * @param wm
     * @return true:存在 false:不存在
     */
        public static boolean hasSoftKeys(WindowManager wm){
            Display d = wm.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // getRealMetrics covers the whole panel, while getMetrics leaves out system
            // decoration, so a shortfall on either axis counts as soft keys; e.g. real 1080x2340
            // against app 1080x2210 gives true.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }


    public static int getDeviceHeight(Context context){
        if(context==null){
            return 0;
        }
        // Logs four height readings for comparison but returns only the getSize height; the
        // Activity cast throws for other contexts, which lands in the catch and gives 0.
        try {
            // 虚拟按键的判断,具体可以再研究下
            Point point = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
            Logger.d("1:"+point.y);
            // 虚拟按键的判断,具体可以再研究下
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            Logger.d("2:"+dm.heightPixels);
            // 虚拟按键的判断,具体可以再研究下
            DisplayMetrics dm2 = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm2);
            Logger.d("3:"+dm2.heightPixels);

            Logger.d("4:"+(float) context.getResources().getDisplayMetrics().heightPixels);
            return point.y;
        }catch (Exception e){
            return 0;
        }
    }

    public static int getActivityHeight(Context context){
        if(context==null){
            return 0;
        }
        int activity_height = 0;
        Rect rect = new Rect();
        try {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Only a ClassCastException is caught here, so a non-Activity context logs and falls
            // through with height 0.
            activity_height = rect.height();
        }catch (ClassCastException e){
            Logger.d("  activity height failed");
            e.printStackTrace();
        }

        return activity_height;
    }
    public static boolean isShowNavBar(Context context){
        Logger.d("  activity height try");
        if(context==null){
            return false;
        }
        int activity_height = 0;
        int isShown = 0;
        Rect rect = new Rect();
        try {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            activity_height = rect.height();
        }catch (ClassCastException e){
            Logger.d("  activity height failed");
            e.printStackTrace();
            return false;
        }
        // 真实的高度需要用WindowManager获取，rect获取的是应用显示的高度没有判断到虚拟按键的高度
        WindowManager windowManager = ((Activity) context).getWindowManager();
        int statusBarHeight = getStatusBarHeight(context);
        int realHeight = getRealHeight(windowManager);
        // A real height of 2340 minus a status bar of 80 gives 2260; a visible frame of 2260
        // returns false, while one of 2130 differs and returns true.
        isShown = realHeight - statusBarHeight;

        return activity_height!=(isShown);
    }

    public static int getStatusBarHeight(Context context){
        int statusBarHeight = 0;
        // Looks the platform's own status-bar dimension up by name; if it is not found the id is 0
        // and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * 获取应用最大高度
     * @param window
     * @return
     */
    public static int getRealHeight(WindowManager window)
    {
        int realHeight = 0;
        Point outPoint = new Point();
        // On API 17 and later getRealSize includes system decoration areas; older releases only
        // offer getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 可能有虚拟按键的情况
            window.getDefaultDisplay().getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            window.getDefaultDisplay().getSize(outPoint);
        }
        realHeight = outPoint.y;

        return realHeight;
    }
}
