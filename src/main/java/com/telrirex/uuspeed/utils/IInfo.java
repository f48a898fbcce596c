/*
 * Retrofit service with one form-encoded POST to the relative path "top" that sends nine string
 * fields and returns a Call yielding a TopTestBean.
 */
package com.telrirex.uuspeed.utils;

import com.telrirex.uuspeed.mvp.model.bean.TopTestBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IInfo {

    @FormUrlEncoded
    @POST("top")
    Call<TopTestBean> getTopTestBean(@Field("app_type") String app_type, @Field("ctype") String ctype, @Field("data_type") String data_type, @Field("device_imei") String device_imei, @Field("device_lat") String device_lat, @Field("device_lng") String device_lng, @Field("lang") String lang, @Field("soft_version") String soft_version, @Field("sign") String sign);
}
