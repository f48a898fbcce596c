/*
 * Holds one app target whose delay is tested: title, URL, image resource id and package name, with
 * the measured value kept in result.
 */
package com.telrirex.uuspeed.mvp.model.bean;

public class TargetTestBean {
    public String title = "";//名称
    public String url = "";//地址
    public int resId = 0;//资源Id，用来显示图片
    public String packageName = "";//包名
    /**
     * Starts at 999 and is set by no constructor; toString leaves it out.
     */
    public int result = 999;//延时值

    public TargetTestBean(String title, String url, int resId,String packageName) {
        this.title = title;
        this.url = url;
        this.resId = resId;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "title:" + title + " url:" + url + " id:" + resId + " package:" + packageName;
    }
}
