/*
 * Opens FullScreenVideoActivity and checks its JzvdStd player against the ad server's answer. With
 * an ad, the player gets the ad video URL, reaches STATE_PREPARING and the show tracker is called
 * once. With no ad, it keeps a null data source and no tracker is called. open builds and sets up
 * a new activity on each call.
 */
package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cynoza.savemoney.activity.FullScreenVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class RewardVideoTest extends AppTestBase {

    private JzvdStd open() {
        Intent intent = new Intent(app, FullScreenVideoActivity.class);
        return Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get().findViewById(R.id.jzv_view);
    }

    @Test
    public void playsTheRewardVideoAdAndCallsItsShowTracker() {
        JzvdStd player = open();
        waitFor(() -> player.jzDataSource != null);
        // The ad request body is JSON and must carry this app's package.
        assertTrue(server.lastAdRequest().contains("\"apppackage\":\"com.cynoza.savemoney\""));
        assertEquals(server.root() + "/files/ad.mp4", player.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).contains("lat=31&lon=121"));
    }

    @Test
    public void withoutAnAdStaysEmptyAndCallsNothing() throws Exception {
        server.useAd("none");
        JzvdStd player = open();
        settle();
        // The ad is still requested even though the answer has none.
        assertTrue(server.lastAdRequest() != null);
        assertEquals(null, player.jzDataSource);
        assertEquals(0, server.trackerCalls("show").size());
    }

    @Test
    public void withoutLocationOrPhoneRightStillPlaysAndSendsTheAndroidId() {
        noLocationOrDeviceId();
        JzvdStd player = open();
        waitFor(() -> player.jzDataSource != null);
        // Without the phone permission, the imei field still carries a value.
        assertTrue(server.lastAdRequest().contains("\"imei\":\"a1b2c3d4e5f60718\""));
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).endsWith("?lat=&lon="));
    }
}
