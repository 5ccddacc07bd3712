/*
 * Covers SplashActivity from launch onward: the permission request, the ad request, the ad with
 * its skip countdown, the fallback to MainActivity, and what a tap on the ad does for web,
 * installed-app, deep-link and download ads. launch builds the splash from the package's launch
 * intent. tapAd waits for the ad image to be laid out, touches it at (12, 34) and returns the
 * started activities oldest first, MainActivity first. addActivity and addApkInstaller register
 * resolvable activities on the shadow package manager so launch, deep-link and install intents can
 * be handled.
 */
package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynoza.savemoney.activity.AdsWebActivity;
import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SplashTest extends AppTestBase {
    /**
     * Package name of the ad's app, used both for the installed package and for its resolve
     * entries.
     */
    private static final String AD_APP = "com.standin.adapp";

    private SplashActivity launch() {
        // Using the package's own launch intent gives the splash the same intent a home-screen
        // launch would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Set by tapAd. Since started drains the queue, a later started(splash) sees only starts made
     * after the tap.
     */
    private SplashActivity splash;

    /** Launches the splash, waits for the ad to show and taps it at (12, 34); returns what the tap started. */
    private List<Intent> tapAd() {
        splash = launch();
        View ad = splash.findViewById(R.id.img_ads);
        // Width is checked as well as visibility so the touch lands on a laid-out view.
        waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getWidth() > 0);
        // Only ACTION_DOWN is sent; the asserts right after show that this alone finishes the
        // splash.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        assertTrue(splash.isFinishing());
        List<Intent> started = started(splash);
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        return started;
    }

    /** What the activity started, oldest first. */
    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes and returns the newest start, so inserting each at index
        // 0 gives oldest first and leaves the queue empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    /** Registers a package installer for the downloaded APK; returns the content URI it is handed. */
    static Uri addApkInstaller(PackageManager pm) {
        // Points at savemoney/download/bwapp.apk under external storage, the same file the
        // download test checks on disk.
        Uri apkUri = Uri.parse("content://com.cynoza.savemoney.fileprovider/external/savemoney/download/bwapp.apk");
        Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
        addActivity(pm, installer, "com.android.packageinstaller");
        return apkUri;
    }

    private static void addActivity(PackageManager pm, Intent intent, String packageName) {
        // A ResolveInfo with an activity is what lets the package manager resolve the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(pm).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void splashAdShowsCountsDownAndOpensMain() {
        SplashActivity splash = launch();
        waitFor(() -> splash.findViewById(R.id.img_ads).getVisibility() == View.VISIBLE);
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).contains("lat=31&lon=121"));
        assertTrue(server.lastAdRequest().contains("\"apppackage\":\"com.cynoza.savemoney\""));
        TextView skip = splash.findViewById(R.id.tv_tg);
        // The label starts at 4 or 5 seconds depending on time already passed. charAt(3) is the
        // digit after "跳过（", so "跳过（5秒)" gives 5 and one second later the label must read 4.
        assertTrue(skip.getText().toString().matches("跳过（[45]秒\\)"));
        int seconds = skip.getText().charAt(3) - '0';
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过（" + (seconds - 1) + "秒)", skip.getText().toString());
        // Five more seconds runs the countdown out, which opens MainActivity and finishes the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutLocationTheAdStillShowsAndItsTrackerGetsNoCoordinates() {
        noLocationOrDeviceId();
        SplashActivity splash = launch();
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).endsWith("?lat=&lon="));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_ads).getVisibility());
    }

    @Test
    public void skipOpensMainAtOnce() {
        SplashActivity splash = launch();
        waitFor(() -> splash.findViewById(R.id.tv_tg).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.tv_tg).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsToastAndFinish() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric only records the request, so the refusal is delivered by calling
        // onRequestPermissionsResult directly.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请到设置的应用权限，开启权限，才能使用！", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // After the refusal, no ad request is made at all.
        assertNull(server.lastAdRequest());
    }

    @Test
    public void noAdOrFailedRequestOpensMainAfterTwoSeconds() {
        for (String kind : new String[]{"none", "error"}) {
            server.useAd(kind);
            SplashActivity splash = launch();
            // Waits until a delayed task is queued on the main looper, so the timing below counts
            // from then.
            waitFor(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
            // Nothing is started at 1900 ms, but by 2100 ms MainActivity is, so the delay lies
            // between 1.9 and 2.1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, splash.findViewById(R.id.img_ads).getVisibility());
        }
    }

    @Test
    public void tapOnWebAdFillsClickTrackersAndOpensClickUrl() {
        Intent web = tapAd().get(1);
        waitFor(() -> server.trackerCalls("click").size() == 1);
        // The click tracker gets lat 31 and lon 121, and the tap point 12, 34 in both the dx/dy
        // and the ux/uy pairs.
        assertTrue(server.trackerCalls("click").get(0).contains("lat=31&lon=121&dx=12&dy=34&ux=12&uy=34"));
        assertEquals(AdsWebActivity.class.getName(), web.getComponent().getClassName());
        // The landing URL has dx and dy filled with the same tap point.
        assertEquals(server.root() + "/landing?dx=12&dy=34", web.getStringExtra("URL"));
    }

    @Test
    public void tapOnAppAdLaunchesTheInstalledApp() {
        server.useAd("app");
        PackageInfo installed = new PackageInfo();
        installed.packageName = AD_APP;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // A launch entry for AD_APP plus the installed package is what lets the tap start the app
        // instead of downloading it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(AD_APP);
        addActivity(app.getPackageManager(), launch, AD_APP);
        assertEquals(AD_APP, tapAd().get(1).getComponent().getPackageName());
    }

    @Test
    public void tapOnAppAdOpensItsDeeplink() {
        server.useAd("app");
        // The resolvable deep link holds {LATITUDE} and {LONGITUDE} placeholders. The started
        // intent must have them replaced by 31 and 121, and no downstart tracker is called.
        addActivity(app.getPackageManager(), new Intent(Intent.ACTION_VIEW, Uri.parse("standin://open?lat={LATITUDE}&lon={LONGITUDE}")), AD_APP);
        assertEquals(Uri.parse("standin://open?lat=31&lon=121"), tapAd().get(1).getData());
        waitFor(() -> server.trackerCalls("deeplink").size() == 1);
        assertTrue(server.trackerCalls("deeplink").get(0).contains("dx=12&dy=34"));
        assertEquals(0, server.trackerCalls("downstart").size());
    }

    @Test
    public void tapOnAppAdDownloadsTheApkAsksForTheInstallRightThenInstalls() {
        server.useAd("app");
        File apk = new File(Environment.getExternalStorageDirectory(), "savemoney/download/bwapp.apk");
        Uri apkUri = addApkInstaller(app.getPackageManager());
        // Only MainActivity is started by the tap itself; the download follows.
        assertEquals(1, tapAd().size());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // the three trackers are sent in parallel: wait for all of them
        waitFor(() -> server.trackerCalls("downstart").size() + server.trackerCalls("downend").size() + server.trackerCalls("installstart").size() == 3);
        assertEquals(1, server.trackerCalls("downstart").size());
        assertEquals(1, server.trackerCalls("downend").size());
        assertTrue(apk.length() > 0);
        // Once the download ends, the splash asks for the right to install unknown apps for this
        // package.
        Intent settings = started(splash).get(0);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.cynoza.savemoney"), settings.getData());

        // Granting the right and then returning RESULT_OK from settings leads to the install
        // intent. That intent carries the provider URI with read permission granted.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = started(splash).get(0);
        assertEquals(apkUri, install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void tapOnDownloadOnlyAdStartsTheDownload() {
        server.useAd("apk");
        // A download-only ad also starts just MainActivity, then shows the download toast and
        // calls downstart.
        assertEquals(1, tapAd().size());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.trackerCalls("downstart").size() == 1);
    }
}
