package com.cynoza.savemoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynoza.savemoney.framework.http.FFNetWork;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** Reading the screen, and waiting until every request the app sent has answered. */
final class Ui {
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int icon(Activity activity, int id) {
        return icon(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper until the app's request pool is empty and their answers have been handled. */
    static void settle() throws Exception {
        Field field = FFNetWork.class.getDeclaredField("POOL");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        AppTestBase.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The stand-in's getUser answer for a token. */
    static JSONObject user(StandInServer server, String otoken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.root() + "/ballq/user/getUser?otoken=" + otoken).openConnection();
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JSON.parseObject(body).getJSONObject("data").getJSONObject("result");
    }
}
