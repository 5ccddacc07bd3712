/*
 * Keeps the Application object in a static field set in onCreate and offers a static way to queue
 * work on the main looper.
 */
package com.cynoza.savemoney.framework.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用基类：保存应用实例，并把任务转到主线程执行
 */
public class FFApplication extends Application {
    private static FFApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static FFApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Posts rather than runs, so the runnable executes later even when called from the main
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
