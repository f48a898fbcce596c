/*
 * Static entry point that initialises once with a context and a strategy, then hands the strategy
 * to the shared ArcExecutor to run at the configured interval. A private register path sends
 * device details to a remote API on a new thread. On success it replaces the config, sets the
 * enable flag and the strategy's keyword, and schedules the strategy again with the server's
 * interval.
 */
package com.telrirex.arc;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.common.ArcExecutor;
import com.telrirex.arc.logreport.common.ArcInfo;
import com.telrirex.arc.logreport.common.ConfigInfo;
import com.telrirex.arc.logreport.common.http.HttpResponse;
import com.telrirex.arc.logreport.common.http.api.ApiUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 入口点,用于设置 strategy 并周期性执行
 */
public class Incubator {

    public static final String VERSION = "0.0.1";
    /**
     * Set to true only when the server config reports isOpen equal to 1.
     */
    public static boolean enable = true;

    private static ConfigInfo config;
    private static ArcInfo info;
    private static ArcStrategy strategy;

    /**
     * Set only after the null-context check, so a call that failed for a null context can be
     * repeated, while any later call after success is ignored.
     */
    private static boolean isInit;

    private static ArcExecutor executor;

    public static synchronized void create(Context context, boolean debug, ArcStrategy strategy) {
        if (isInit) {
            Cat.log("[init] initial Multi-times, ignore this");
            return;
        }
        if (context == null) {
            Log.w(Cat.TAG, "[init] context of init() is null, check it.");
            return;
        }

        isInit = true;

        Incubator.strategy = strategy;

        //设置为调试模式
        if (debug) {
            Cat.DEBUG = debug;
            Cat.debug("----    DEBUG 模式开启    ----");
            Cat.debug("------------------------------");
            Cat.log("[init] Open Debug Mode");
        }

        Cat.log("[init] Arc Version: v%s", VERSION);
        Cat.log("[init] Arc start initializing...");

        info = new ArcInfo(context);

        config = new ConfigInfo();

        executor = ArcExecutor.getInstance();
        // The config interval is in seconds and is multiplied into milliseconds, so an interval of
        // 30 gives 30000.
        executor.run(Incubator.strategy, 0, 1000L * (long) config.getInterval());

        Cat.log("[init] Arc initialization finished.");
    }

    private static void register(ArcInfo info) {
        // Runs on its own thread because Retrofit's Call.execute blocks for the whole network
        // round trip.
        new Thread() {
            @Override
            public void run() {
                Call<HttpResponse> deviceCall = ApiUtils.getTaskApi().registerDevice(
                        info.getSerial(),
                        info.getDeviceType(),
                        info.getBrandName(),
                        info.getSdkVersion(),
                        info.getOsVersion(),
                        info.getOsType(),
                        info.getResolution());
                try {
                    Response<HttpResponse> httpResponseResponse = deviceCall.execute();
                    HttpResponse deviceResponse = httpResponseResponse.body();
                    if (deviceResponse.isSuccess()) {
                        Cat.debug("[register] get config success:" + deviceResponse.toString());
                        // The generic data payload is turned back into JSON and parsed as
                        // ConfigInfo to get typed fields.
                        String gson = new Gson().toJson(deviceResponse.getData());
                        config = new Gson().fromJson(gson, ConfigInfo.class);

                        Cat.debug("[register] interval:" + config.getInterval() + " keywork:" + config.getKeywork());
                        enable = config.getIsOpen() == 1.0;
                        strategy.setKeywork(config.getKeywork());

                        Cat.debug("[register] enable:" + enable);
                        // Closes and re-initialises the executor, then schedules the strategy
                        // again using the server's interval instead of the one from create.
                        executor.close();
                        executor.initService();
                        executor.run(strategy, 0, (long) config.getInterval() * 1000L);
                    }
                } catch (IOException e) {
                    if (Cat.DEBUG) e.printStackTrace();
                } catch (Exception e) {
                    if (Cat.DEBUG) e.printStackTrace();
                }
            }
        }.start();
    }
}
