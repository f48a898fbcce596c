package com.telrirex.uuspeed.utils

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the ApiService of the app's server. Its base URL is the one setting for every server the
 * app talks to: the system property uuspeed.server (a base URL ending in "/"), read each time the
 * service is built, default this machine.
 */
object RetrofitManager {

    const val SERVER_PROPERTY = "uuspeed.server"
    const val DEFAULT_SERVER = "http://127.0.0.1:9005/"

    private var client: OkHttpClient? = null
    private var apiService: ApiService? = null
    private var baseUrl: String? = null

    /** The base URL the setting names now. */
    fun serverUrl(): String = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)

    /** Built on first use and again whenever the setting has changed since. */
    val service: ApiService
        @Synchronized get() {
            val url = serverUrl()
            if (apiService == null || url != baseUrl) {
                apiService = Retrofit.Builder()
                        .baseUrl(url)
                        .client(getClient()!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiService::class.java)
                baseUrl = url
            }
            return apiService!!
        }

    @Synchronized
    fun getClient(): OkHttpClient? {
        if (client == null) {
            client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
        }
        return client
    }
}
