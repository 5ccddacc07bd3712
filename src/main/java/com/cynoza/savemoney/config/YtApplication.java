/*
 * Application subclass that keeps a static reference to itself and a main-thread Handler, so any
 * code can post, delay or cancel runnables on the UI thread through static calls. onCreate sets
 * both, and the static helpers depend on it having run.
 */
package com.cynoza.savemoney.config;

import android.os.Handler;
import android.os.Looper;

import com.cynoza.savemoney.framework.base.FFApplication;

public class YtApplication extends FFApplication {
    public static YtApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        init();
    }

    public static YtApplication getInstance() {
        return app;
    }

    /**
     * Null until init runs; it is bound to the main looper and shared by post, postDelay and
     * removeCallbacks.
     */
    private static Handler handler;
    public void init(){
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * 删除主线程上的消息回调
     * @param runnable
     */
    public static void removeCallbacks(Runnable runnable){
        handler.removeCallbacks(runnable);
    }
    /**
     * 将runnable转到主线程上执行
     * @param runnable
     */
    public static void post (Runnable runnable){
        handler.post(runnable);
    }
    /**
     * 将runnable转到主线程上延时执行
     * @param runnable
     */
    public static void postDelay(Runnable runnable, long millis){
        handler.postDelayed(runnable, millis);
    }
}
