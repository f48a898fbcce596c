package com.telrirex.arc.logreport.common.http;

/**
 * 服务器返回: code 200 is success; 601-606 and 704 are the codes FileUploadManager tells apart.
 */
public class HttpResponse {

    private int code;
    private String message;
    private Object data;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "code:" + code + " message:" + message + " data:" + data;
    }
}
