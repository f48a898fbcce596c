/*
 * Builds one TaskApi proxy from RetrofitUtils on the first call and then returns that same cached
 * proxy.
 */
package com.telrirex.arc.logreport.common.http.api;

import com.telrirex.arc.logreport.common.http.RetrofitUtils;

public class ApiUtils {

    private static TaskApi taskApi;

    public static TaskApi getTaskApi() {
        if (taskApi == null) {
            taskApi = RetrofitUtils.getInstance().getRetrofit().create(TaskApi.class);
        }
        return taskApi;
    }
}
