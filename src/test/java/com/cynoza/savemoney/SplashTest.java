package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends AppTestBase {

    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void splashAdShowsCountsDownAndOpensMain() {
        SplashActivity splash = launch();
        waitFor(() -> splash.findViewById(R.id.img_ads).getVisibility() == View.VISIBLE);
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).contains("lat=31&lon=121"));
        assertTrue(server.lastAdRequest().contains("\"apppackage\":\"com.cynoza.savemoney\""));
        TextView skip = splash.findViewById(R.id.tv_tg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过（3秒)", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
