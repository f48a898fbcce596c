/*
 * Numeric result codes named by the comments beside them: 0 for a successful request. Codes 601 to
 * 606 cover a missing md5, bad upload parameters, an unregistered device, a failed upload, an
 * existing file and other errors.
 */
package com.telrirex.arc.logreport.common;

public class ErrorCode {

    /**
     * 请求成功
     */
    public static final int SUCCESS = 0;
    /**
     * 缺少md5参数
     */
    public static final int MISS_MD5 = 601;
    /**
     * 上传文件参数异常
     */
    public static final int UPLOAD_PARAMS_EXCEPTION = 602;
    /**
     * 设备未注册或已注销
     */
    public static final int DEVICE_NOT_REGISTE = 603;
    /**
     * 文件上传失败
     */
    public static final int UPLOAD_FAILED = 604;
    /**
     * 文件已存在
     */
    public static final int FILE_EXITS = 605;
    /**
     * 其他未知错误
     */
    public static final int OTHER = 606;

}
