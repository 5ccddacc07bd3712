/*
 * Drives AdsWebActivity through one ad visit against the test server. It checks that the URL extra
 * is loaded behind a progress dialog that closes when the page finishes. It checks that a touch
 * fills the click-tracking template with coordinates and is reported once, and that a later URL
 * override triggers the deeplink-failure report. It also checks that an SSL error leaves mixed
 * content disallowed.
 */
package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynoza.savemoney.activity.AdsWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class AdsWebTest extends AppTestBase {

    @Test
    public void loadsTheAdPageReportsTheFirstTouchOnceAndReportsAnUnopenableDeeplink() {
        // TYPE_URL carries placeholders for the down and up coordinates. The DP_ER list holds the
        // URLs to call when a deeplink cannot be opened.
        Intent intent = new Intent(app, AdsWebActivity.class)
                .putExtra("URL", server.root() + "/landing")
                .putExtra("TYPE_URL", server.root() + "/track/click?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__")
                .putStringArrayListExtra("DP_ER", new ArrayList<>(Arrays.asList(server.root() + "/track/deeplink?failed=1")));
        AdsWebActivity activity = Robolectric.buildActivity(AdsWebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(server.root() + "/landing", shadowOf(webView).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.root() + "/landing");
        assertFalse(progress.isShowing());

        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
        // The tracking request answers off the main thread, so the test polls until the test
        // server has seen it.
        waitFor(() -> server.trackerCalls("click").size() == 1);
        // The expected URL holds the down point 12,34 in both the down and up slots, even though
        // the finger was lifted at 50,60.
        assertEquals("/track/click?dx=12.0&dy=34.0&ux=12.0&uy=34.0", server.trackerCalls("click").get(0));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.root() + "/next");
        waitFor(() -> server.trackerCalls("deeplink").size() == 1);
        // The click count is still 1 after the override, which is how the test shows the touch was
        // reported only once.
        assertEquals(1, server.trackerCalls("click").size());

        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, null, null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
