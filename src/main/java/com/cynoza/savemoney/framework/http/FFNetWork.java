/*
 * Runs HTTP GET, POST and file downloads on a shared pool of four threads and reports back on the
 * main thread through FFApplication.runOnUiThread. post and get share open for timeouts and answer
 * for reading and decoding the reply, while fail logs errors and reports them. downFile streams
 * straight to a file and reports progress after each buffer. Each request ends in one final
 * callback: onSuccess or onFail for requests, success or failure for downloads.
 */
package com.cynoza.savemoney.framework.http;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.cynoza.savemoney.framework.base.FFApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：在后台线程执行，回调转到主线程。
 * 应答 2xx 时把内容解析成 cls（String.class 为原文）交给 onSuccess，其余情况 onFail(null)。
 */
public class FFNetWork {
    /**
     * With four fixed threads, further calls wait in the queue until a thread frees up, so long
     * downloads can delay API requests.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /**
         * Called on the main thread after each chunk with a 0 to 100 percentage, or 0 when the
         * server sends no length.
         */
        void onDownloading(int progress);

        /**
         * Called right after the percentage overload for the same chunk; total is -1 when the
         * length is unknown, and bytesPerSecond is the average since the transfer began.
         */
        void onDownloading(long current, long total, long bytesPerSecond);

        void onDownloadFailed(String e);
    }

    /**
     * params 为键值对（表单），或者唯一一个字符串作为 JSON 请求体
     */
    public static <T> void post(String url, Class<T> cls, FFNetWorkCallBack<T> callBack, Object... params) {
        POOL.execute(() -> {
            try {
                HttpURLConnection connection = open(url);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String body;
                // A single param is sent as is as a JSON body, e.g. "{\"a\":1}"; a single
                // non-String param is sent as its toString.
                if (params.length == 1) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    body = String.valueOf(params[0]);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    StringBuilder form = new StringBuilder();
                    // Reads params as key, value pairs; an odd trailing element is dropped and
                    // zero params send an empty form. Example: ("id", 5, "q", "a b") gives
                    // id=5&q=a+b.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                    }
                    body = form.toString();
                }
                // The stream is closed before answer so the whole body is sent before
                // getResponseCode reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                answer(url, connection, cls, callBack);
            } catch (Exception ex) {
                fail(url, ex, callBack);
            }
        });
    }

    public static <T> void get(String url, Class<T> cls, FFNetWorkCallBack<T> callBack) {
        POOL.execute(() -> {
            try {
                // No method is set, so HttpURLConnection sends GET by default.
                answer(url, open(url), cls, callBack);
            } catch (Exception ex) {
                fail(url, ex, callBack);
            }
        });
    }

    /**
     * 下载到外部存储目录下的 path（相对路径）
     */
    public static void downFile(String url, String path, OnDownloadListener listener) {
        POOL.execute(() -> {
            // Created before the try so the catch block can delete a partial file.
            File file = new File(Environment.getExternalStorageDirectory(), path);
            try {
                HttpURLConnection connection = open(url);
                // A non-2xx reply is thrown and handled by the catch below like any I/O failure.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                // The result is ignored; if the folders cannot be made, opening the
                // FileOutputStream throws instead.
                file.getParentFile().mkdirs();
                long total = connection.getContentLengthLong();
                long current = 0;
                long start = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Copy of the running count for the lambda, since current keeps changing.
                        long done = current;
                        // Average rate since start; max(1, ...) avoids division by zero within the
                        // first millisecond. Example: 409600 bytes after 200 ms gives 2048000
                        // bytes per second.
                        long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        // One main-thread post per read of up to 8192 bytes; e.g. 4096 of 8192
                        // total bytes reports 50.
                        FFApplication.runOnUiThread(() -> {
                            listener.onDownloading(total > 0 ? (int) (done * 100 / total) : 0);
                            listener.onDownloading(done, total, speed);
                        });
                    }
                }
                FFApplication.runOnUiThread(listener::onDownloadSuccess);
            } catch (Exception ex) {
                Log.e("FFNetWork", url, ex);
                // Deletes whatever is at path, including a partial file from this transfer.
                file.delete();
                // String.valueOf turns a null exception message into "null".
                FFApplication.runOnUiThread(() -> listener.onDownloadFailed(String.valueOf(ex.getMessage())));
            }
        });
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 20 s per read; exceeding either throws and ends in fail or
        // onDownloadFailed.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }

    @SuppressWarnings("unchecked")
    private static <T> void answer(String url, HttpURLConnection connection, Class<T> cls, FFNetWorkCallBack<T> callBack) throws Exception {
        // Integer division groups status codes: 204 / 100 = 2 passes, while 304 or 404 go to fail.
        if (connection.getResponseCode() / 100 != 2) {
            fail(url, new IllegalStateException("HTTP " + connection.getResponseCode()), callBack);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = bytes.toString("UTF-8");
        // String.class gets the raw text; any other class goes through fastjson, whose
        // SupportNonPublicField fills private fields that have no setters, as in the model
        // classes. A parse error throws back to the caller's catch and ends in fail.
        T result = cls == String.class ? (T) text : JSON.parseObject(text, cls, Feature.SupportNonPublicField);
        FFApplication.runOnUiThread(() -> callBack.onSuccess(result));
    }

    private static <T> void fail(String url, Exception ex, FFNetWorkCallBack<T> callBack) {
        Log.e("FFNetWork", url, ex);
        // Always passes null; the status and exception are only in the log line above.
        FFApplication.runOnUiThread(() -> callBack.onFail(null));
    }
}
