/*
 * Retrofit interface for two POST calls relative to the base URL, each returning a Call of
 * HttpResponse.
 */
package com.telrirex.arc.logreport.common.http.api;

import com.telrirex.arc.logreport.common.http.HttpResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TaskApi {

    /**
     * Serial and logType travel in the query string; the body is sent as given, with whatever
     * media type the caller set on it.
     */
    @POST("result")
    Call<HttpResponse> uploadResultFile(@Query("serial") String serial, @Query("logType") int logType, @Body RequestBody file);

    /**
     * Sent as form fields; Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("config")
    Call<HttpResponse> registerDevice(@Field("serial") String serial,
                                      @Field("deviceType") String deviceType,
                                      @Field("brandName") String brandName,
                                      @Field("sdkVersion") String sdkVersion,
                                      @Field("osVersion") String osVersion,
                                      @Field("osType") String osType,
                                      @Field("resolution") String resolution);
}
