/*
 * An OkHttp interceptor that sends the same request again until a response is successful or
 * maxRetry retries have been made, then returns the last response or rethrows the last
 * IOException.
 */
package com.telrirex.arc.logreport.common.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 失败重试: repeats a request that failed (no answer or an unsuccessful one) up to maxRetry times.
 */
public class RetryIntercepter implements Interceptor {

    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryNum = 0;
        while (true) {
            try {
                Response response = chain.proceed(request);
                // With maxRetry 2 there are at most three attempts (retryNum 0, 1, 2), and the
                // third result is returned whatever it is; a maxRetry of zero or less allows one
                // attempt.
                if (response.isSuccessful() || retryNum >= maxRetry) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                if (retryNum >= maxRetry) {
                    throw e;
                }
            }
            retryNum++;
        }
    }
}
