/*
 * Builds display strings: HTML spans for links and coloured text, human-readable times and
 * distances, and speed strings converted between bit rates and byte rates. The string-based
 * changeUnit and changeUnitAuto parse a value with its unit suffix, scale it to plain bits or
 * bytes by powers of 1024, then hand it to the numeric converters to switch families. getUnit
 * reads the same suffixes back out. setUpIndicatorWidth reaches a private TabLayout field by
 * reflection and resizes each tab view.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.telrirex.dashboard.DimensionUtils;

import java.lang.reflect.Field;

public class TextUtils {

    public static Spanned getBottomLine(String text){
        // Wrapping the text in an anchor makes it render as link-styled text.
        return Html.fromHtml("<a href = \"#\">"+text+"</a>");
    }

    public static Spanned getTextColor(String text){
        return getTextColor(text,"#FFFFFF");
    }

    public static Spanned getTextColor(String text,String color){
        String html = "<font color=\"" + color + "\">" + text + "</font>";
        return Html.fromHtml(html);
    }

    public static String getTimeString(long millisecond){
        // Integer division truncates at each step; 5,400,000 ms is 5400 s, below 86400, so it
        // gives 1 hour.
        int second = (int) (millisecond/1000);
        if(second<60){
            return second+"秒";
        }else if(second<3600){
            return second/60+"分钟";
        }else if(second<24*3600){
            return second/60/60+"小时";
        }else{
            return second/60/60/24+"天";
        }
    }

    public static String getDistanceString(int distance){
        if(distance>=1000){
            // Also truncates: 1500 gives 1Km.
            return distance/1000+"Km";
        }else{
            return distance +"m";
        }
    }


    public static String formatKbpsSpeedAuto(double speed){
        if(speed>1024){
            return Tools.Companion.Number2(speed/1024)+"Mbps";
        }
        return Tools.Companion.Number2(speed)+"Kbps";
    }

    public static String formatKbpsSpeed(double speed){
        if(speed>10){
            return Tools.Companion.Number2(speed/1024)+"Mbps";
        }
        return Tools.Companion.Number2(speed)+"Kbps";
    }



    /**
     * 将速率bps换换成B/s，传入bps的速率，单位为bps
     *
     * @param speed bps speed
     * @return speed with unit
     */
    public static String getBpsToBsAuto(double speed,String prefix) {
        String unit = "B/s";
        // Divides by 8 to turn bits into bytes before picking a unit; 16,777,216 bps is 2,097,152
        // B/s, at least 1,048,576, so it becomes 2 with MB/s, and prefix sits between number and
        // unit.
        speed = speed/8;
        if (speed >= 1024 * 1024) {
            speed = speed / (1024 * 1024);
            unit = "MB/s";
        }else if(speed>=1024){
            speed = speed/1024;
            unit = "KB/s";
        }
        return Tools.Companion.Number2(speed)+prefix + unit;
    }

    /**
     * 将速率bps换换成B/s，传入bps的速率，单位为bps
     *
     * @param speed bps speed
     * @return speed with unit
     */
    public static String getBpsToBs(double speed,String prefix) {
        String unit = "KB/s";
        // Always reports KB/s and appends the raw double without Number2 formatting.
        speed = (speed / 8) / (1024);
        return speed+prefix + unit;
    }

    /**
     * 将速率B/s换换成bps，传入B/s的速率
     *
     * @param speed B/s speed
     * @return speed with unit
     */
    public static String getBsTobpsAuto(double speed,String prefix) {
        String unit = "bps";
        // Multiplies by 8 to turn bytes into bits; 200 B/s is 1600 bits, at least 1024, so it
        // gives 1.5625 before formatting, with Kbps.
        speed = speed * 8;
        if (speed >= 1024 * 1024) {
            speed = speed / (1024 * 1024);
            unit = "Mbps";
        }else if(speed>=1024){
            speed = speed/1024;
            unit = "Kbps";
        }
        return Tools.Companion.Number2(speed)+prefix + unit;
    }
    /**
     * 将速率B/s换换成bps，传入B/s的速率
     *
     * @param speed B/s speed
     * @return speed with unit
     */
    public static String getBsTobps(double speed,String prefix) {
        String unit = "Kbps";
        speed = speed * 8;
        // The split is fixed at 10*1024 bits; 1000 B/s is 8000 bits, below it, so it is divided by
        // 1024 and reported as 7.8125 Kbps.
        if (speed > 10*1024) {
            speed = speed / (1024 * 1024);
            unit = "Mbps";
        }else{
            speed = speed/1024;
        }
        return Tools.Companion.Number2(speed)+prefix + unit;
    }

    public static String getUnit(String speed) {
        String unit = "B/s";

        // The bit-rate branch is tested first because every bit suffix contains "bps"; any string
        // without it is read as a byte rate, defaulting to B/s.
        if(speed.contains("bps")){
            if(speed.contains("Mbps")){
                unit = "Mbps";
            }else if(speed.contains("Kbps")){
                unit = "Kbps";
            }else{
                unit = "bps";
            }
        }else{
            if(speed.contains("MB/s")){
                unit = "MB/s";
            }else if(speed.contains("KB/s")){
                unit = "KB/s";
            }else{
                unit= "B/s";
            }
        }
        return unit;
    }


    /**
     * 根据自动调整单位转换速率，制作搬的适配
     *
     * @param speed
     * @param prefix
     * @return
     */
    public static String changeUnitAuto(String speed,String prefix) {
        // A bit-rate string becomes a byte rate and a byte-rate string becomes a bit rate; e.g.
        // "1MB/s" scales to 1,048,576 B/s, then to 8,388,608 bps, shown as 8 Mbps.
        try {
            if (speed.contains("bps")) {
                double b = 0.0;
                if (speed.contains("Mbps")) {
                    b = Double.parseDouble(speed.replace("Mbps", "")) * 1024 * 1024;
                } else if (speed.contains("Kbps")) {
                    b = Double.parseDouble(speed.replace("Kbps", "")) * 1024;
                } else {
                    b = Double.parseDouble(speed.replace("bps", ""));
                }
                return getBpsToBsAuto(b,prefix);
            } else {
                double bps = 0.0;
                if (speed.contains("MB/s")) {
                    bps = Double.parseDouble(speed.replace("MB/s", "")) * 1024 * 1024;
                } else if (speed.contains("KB/s")) {
                    bps = Double.parseDouble(speed.replace("KB/s", "")) * 1024;
                } else {
                    bps = Double.parseDouble(speed.replace("B/s", ""));
                }
                return getBsTobpsAuto(bps,prefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed;
    }

    public static String changeUnit(String speed,String prefix) {
        try {
            // Same parsing as changeUnitAuto, but the fixed-unit converters are used, so bit input
            // always ends in KB/s.
            if (speed.contains("bps")) {
                double b = 0.0;
                if (speed.contains("Mbps")) {
                    b = Double.parseDouble(speed.replace("Mbps", "")) * 1024 * 1024;
                } else if (speed.contains("Kbps")) {
                    b = Double.parseDouble(speed.replace("Kbps", "")) * 1024;
                } else {
                    b = Double.parseDouble(speed.replace("bps", ""));
                }
                return getBpsToBs(b,prefix);
            } else {
                double bps = 0.0;
                if (speed.contains("MB/s")) {
                    bps = Double.parseDouble(speed.replace("MB/s", "")) * 1024 * 1024;
                } else if (speed.contains("KB/s")) {
                    bps = Double.parseDouble(speed.replace("KB/s", "")) * 1024;
                } else {
                    bps = Double.parseDouble(speed.replace("B/s", ""));
                }
                return getBsTobps(bps,prefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed;
    }

    /**
     * 通过修改tab布局来实现tablayout宽度的改变
     */
    public static void setUpIndicatorWidth(Context context,TabLayout tabLayout,int margin_left,int margin_right,int margin_top,int margin_bottom) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;

        try {
            // Reaches the tab container held in the private mTabStrip field; if the field is
            // absent or unreadable, the method returns without changing anything.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (tabStrip == null) {
            return;
        }
        LinearLayout tabStripLinearLayout = null;
        try {
            tabStripLinearLayout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (tabStripLinearLayout == null) {
            return;
        }


        for (int i = 0; i < tabStripLinearLayout.getChildCount(); i++) {
            View tabView = tabStripLinearLayout.getChildAt(i);
            //设置最小宽度为0，才能实现宽度匹配内容
            tabView.setPadding(0, 0, 0, 0);
            //  水平weight = 1 设置针对TextView字数多少不同，实现宽度按比例显示
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Margins pass through DimensionUtils.getSizeInPixels and are only set on API 17 and
            // later; older releases keep zero margins.
            if (Build.VERSION.SDK_INT >= 17){
                layoutParams.setMargins((int) DimensionUtils.getSizeInPixels(margin_left,context),
                        (int) DimensionUtils.getSizeInPixels(margin_top,context),
                        (int) DimensionUtils.getSizeInPixels(margin_right,context),
                        (int) DimensionUtils.getSizeInPixels(margin_bottom,context));
            }
            tabView.setLayoutParams(layoutParams);
            tabView.invalidate();
        }
    }

    public static void main(String[] args) {
        // "12Kbps" parses to 12 × 1024 = 12288 bits per second, and 12288 / 8 / 1024 gives 1.5, so
        // this prints 1.5KB/s.
        System.out.println(changeUnit("12Kbps",""));
    }
}
