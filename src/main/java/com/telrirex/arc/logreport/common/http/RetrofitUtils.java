/*
 * Builds the Retrofit instance behind TaskApi. The singleton is created through double-checked
 * locking, yet getRetrofit builds a new OkHttpClient and Retrofit on every call. The client has
 * 30-second timeouts, BASIC logging routed into Cat, and a RetryIntercepter built with 2. The base
 * URL comes from the uuspeed.server system property, or Constants.SERVER_URL when unset. Responses
 * are converted with Gson, and RxJava2 call adapters are registered.
 */
package com.telrirex.arc.logreport.common.http;

import android.content.Context;

import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.LogReport;
import com.telrirex.arc.logreport.common.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    //超时时间
    private static final int CONNECT_TIME_OUT = 30;
    private static final int READ_TIME_OUT = 30;
    private static final int WRITE_TIME_OUT = 30;
    private static final String BASE_API = Constants.SERVER_URL;

    /**
     * Copied from LogReport in the constructor, so it reflects the context set by initLogReport
     * before the first getInstance call.
     */
    private static Context mContext;

    private RetrofitUtils() {
        mContext = LogReport.getContext();
    }

    private static RetrofitUtils mInstance;

    public static RetrofitUtils getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns a fresh client each call, so each Retrofit built from it has its own connection
     * pool.
     */
    private OkHttpClient getHttpsOkHttpClient() {
        //log拦截器
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Checking DEBUG first skips the string concatenation; the message goes to Cat.log
                // without arguments, so percent signs in URLs print literally.
                if (Cat.DEBUG) {
                    Cat.log("okHttp:" + message);
                }
            }
        });
        // BASIC logs only the request line and the response code, size and time, not headers or
        // bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient
                .Builder()
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                //失败重试次数
                .addInterceptor(new RetryIntercepter(2))
                .build();
    }

    /**
     * Retrofit requires the base URL to end with a slash or it throws IllegalArgumentException.
     * The default does, and relative paths such as "result" and "config" resolve under it.
     */
    public Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .client(getHttpsOkHttpClient())
                // the setting uuspeed.server (read when the client is built) points it at this machine
                .baseUrl(System.getProperty("uuspeed.server", BASE_API))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
