/*
 * Base activity that hands HTTP requests and downloads to FFNetWork and adds logging, toast and
 * action-bar helpers; results come back through the callbacks the caller passes in.
 */
package com.cynoza.savemoney.framework.base;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoza.savemoney.framework.http.FFNetWork;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;

/**
 * 网络请求、日志、提示的入口；回调都在主线程
 */
public class FFActivity extends AppCompatActivity {

    /**
     * params 为键值对，或者唯一一个 JSON 字符串作为请求体；progress 未使用（调用处都传 null）
     */
    public <T> void post(String url, String progress, Class<T> cls, FFNetWorkCallBack<T> callBack, Object... params) {
        // Returns at once; the request runs on FFNetWork's thread pool and callBack is invoked
        // later on the main thread.
        FFNetWork.post(url, cls, callBack, params);
    }

    public <T> void get(String url, String progress, Class<T> cls, FFNetWorkCallBack<T> callBack) {
        FFNetWork.get(url, cls, callBack);
    }

    public void downFile(String url, String path, FFNetWork.OnDownloadListener listener) {
        FFNetWork.downFile(url, path, listener);
    }

    public void e(String msg) {
        // Tags the line with the runtime subclass name; String.valueOf turns a null message into
        // the text "null".
        Log.e(getClass().getSimpleName(), String.valueOf(msg));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setNoTitle() {
        // Needed because themes without an action bar return null here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
