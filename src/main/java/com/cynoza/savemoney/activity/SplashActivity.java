/*
 * Shows a launch screen that first asks for phone, storage and location permissions, then requests
 * one ad from an ad server and either displays it with a skip countdown or moves on to
 * MainActivity after a short delay. Device details and the last known location go into a JSON body
 * for the ad request. The latitude and longitude fields are shared by that request and by the
 * tracking and deeplink URLs whose placeholders get filled in. Touching the shown ad fires its
 * click trackers and then, depending on the ad's fields, launches an installed app, opens a
 * deeplink, downloads and installs an APK, or opens the click URL in AdsWebActivity.
 */
package com.cynoza.savemoney.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.cynoza.savemoney.R;
import com.cynoza.savemoney.config.BaseActivity;
import com.cynoza.savemoney.framework.base.FFApplication;
import com.cynoza.savemoney.framework.http.FFNetWork;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.refresh.utils.Utils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.model.ADModel;
import com.cynoza.savemoney.util.FileUtils;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    @Override
    public int getContentViewId() {
        return R.layout.activity_splash;
    }

    private ImageView img_ads;
    private ConstraintLayout cl_img;
    private TextView tv_tg;
    /**
     * Longitude of the last known location truncated to whole degrees, or empty when none was
     * found; it fills the lon request field and every {LONGITUDE} placeholder.
     */
    private String longitude = "";
    private String latitude = "";
    /**
     * Skip countdown, assigned only by startTimers once an ad is shown; the skip click and the ad
     * touch cancel it so its onFinish does not open MainActivity a second time.
     */
    private CountDownTimer count;

    @Override
    public void findView() {
        setNoTitle();
        img_ads = findViewById(R.id.img_ads);
        cl_img = findViewById(R.id.cl_img);
        tv_tg = findViewById(R.id.tv_tg);
    }

    @Override
    public void setListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void afterCreate() {
        // All five permissions are requested together; the ad request and the skip handler are set
        // up only in the access callback, while the dismiss callback shows a toast asking the user
        // to enable the permissions in settings and closes the splash.
        EasyPermission.build()
                .mContext(this)
                .mPerms(CALL_PHONE, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
                .mResult(new EasyPermissionResult() {       //结果处理
                    @Override
                    public void onPermissionsAccess(int requestCode) {
                        super.onPermissionsAccess(requestCode);
                        // loadAd reads the last known location, so it runs only after the
                        // permission request has reported access.
                        loadAd();
                        // The skip listener is attached whether or not an ad arrives; tv_tg is
                        // only made visible when an ad is shown.
                        tv_tg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                // Stops the five-second timer so its onFinish cannot start
                                // MainActivity again after this click already did.
                                count.cancel();
                            }
                        });
                    }

                    @Override
                    public void onPermissionsDismiss(int requestCode, @NonNull List<String> permission) {
                        super.onPermissionsDismiss(requestCode, permission);
                        showToast("请到设置的应用权限，开启权限，才能使用！");
                        finish();
                    }
                })                                          //结果处理
                .requestPermission();                       //发起请求
    }


    /**
     * Builds the ad request body from device, app and location data, posts it, and on the response
     * either shows the first ad or falls back to the delayed jump to MainActivity.
     */
    public void loadAd() {
        LocationManager locMg = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly set to true, getBestProvider returns null when no enabled provider
        // fits, in which case mlocation stays null and latitude and longitude remain empty
        // strings.
        String provider = locMg.getBestProvider(getCriteria(), true);
        Location mlocation = provider == null ? null : locMg.getLastKnownLocation(provider);
        if (mlocation != null) {
            // longValue truncates toward zero, so 39.91 becomes "39" and -74.6 becomes "-74"; only
            // whole degrees are sent and substituted.
            latitude = Double.valueOf(mlocation.getLatitude()).longValue() + "";
            longitude = Double.valueOf(mlocation.getLongitude()).longValue() + "";

        }
        e("-------GPS----------:--------" + latitude + "---" + longitude);
        // The version name, not a numeric version code, is what gets sent as appversion.
        String versionCode = Utils.getVersionName(SplashActivity.this);
        // Screen size fields are fixed strings sent as they are, independent of the real display.
        Map<String, Object> map = new HashMap<>();
        map.put("apiversion", "1.0.0");
        map.put("width", "720");
        map.put("height", "1280");
        map.put("appname", "天天省好多");
        map.put("apppackage", "com.cynoza.savemoney");
        map.put("appversion", versionCode);
        map.put("ostype", "android");
        map.put("osversion", Build.VERSION.RELEASE);
        map.put("imei", getIMEI());
        // md5Decode32 returns an empty string for empty input instead of hashing it, so imeimd5 is
        // empty whenever imei is.
        map.put("imeimd5", md5Decode32(getIMEI()));
        // The Secure ANDROID_ID key is read through Settings.System; if that yields null or empty,
        // a fixed fallback id is used so androidid and its 32-character hash are never empty.
        String androidid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(androidid)) {
            androidid = "9774d56d682e549c";
        }
        map.put("androidid", androidid);
        map.put("androididmd5", md5Decode32(androidid));
        map.put("devicetype", "phone");
        map.put("vendor", Build.BRAND);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("screenheight", "1280");
        map.put("lon", longitude);
        map.put("lat", latitude);
        map.put("screenwidth", "720");
        map.put("networktype", "WIFI");
        map.put("operatortype", "ChinaMobile");
        // fastjson serializes the map into the JSON string passed as the last argument of post,
        // with the params argument left null.
        String s = JSONObject.toJSONString(map);
        post("https://api.adserver.example/ad/v2/YOUR_APP_ID", null, ADModel.class, new FFNetWorkCallBack<ADModel>() {
            @Override
            public void onSuccess(ADModel response) {
                // A code of 0 means an ad was returned; only the first ad and its first image are
                // used, and cl_img is hidden so the image takes its place.
                if (response.getCode() == 0) {
                    img_ads.setVisibility(View.VISIBLE);
                    tv_tg.setVisibility(View.VISIBLE);
                    cl_img.setVisibility(View.GONE);
                    FFImageLoader.loadImage(SplashActivity.this, img_ads, response.getAds().get(0).getImgs().get(0));
                    // Every URL of every tracker typed "show" is fired once with its {LATITUDE}
                    // and {LONGITUDE} placeholders replaced; replaceAll takes a regex, hence the
                    // escaped braces, and empty coordinates simply delete the placeholder.
                    for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                        if (response.getAds().get(0).getTrackers().get(i).getType().equals("show")) {
                            for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                String replaceAll = response.getAds().get(0).getTrackers().get(i).getUrls().get(j).replaceAll("\\{LATITUDE\\}", latitude).replaceAll("\\{LONGITUDE\\}", longitude);
                                e("show-------" + i);
                                getHttps(replaceAll);
                            }
                        }
                    }
                    // The handler acts on the first touch event it receives: it fires trackers,
                    // picks an ad action, finishes the splash and returns false without consuming
                    // the event.
                    img_ads.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touch coordinates are taken relative to img_ads and cast to int,
                            // dropping the fraction.
                            e("点击坐标：" + (int) event.getX() + "---" + (int) event.getY());
                            for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                                if (response.getAds().get(0).getTrackers().get(i).getType().equals("click")) {
                                    for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                        String s = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                                        e("---------点击------------");
                                        e(s);
                                        // Prefixed tokens such as x__DOWN_X__ are replaced before
                                        // the bare __DOWN_X__ tokens at the end; the other order
                                        // would turn x__DOWN_X__ into "x120" for X 120 and the
                                        // prefixed token would never match. Down and up both get
                                        // the same event point, start and end both get the current
                                        // time, and the relative values are thousandths of the
                                        // view size, e.g. X 180 on a 720-pixel-wide view gives
                                        // 180*1000/720 = 250.
                                        String replaceAll = s.replaceAll("x__DOWN_X__", (int) event.getX() + "")
                                                .replaceAll("y__DOWN_Y__", (int) event.getY() + "")
                                                .replaceAll("x__UP_X__", (int) event.getX() + "")
                                                .replaceAll("y__UP_Y__", (int) event.getY() + "")
                                                .replaceAll("x_RLT-XDKDX_", (int) event.getX() * 1000 / img_ads.getWidth() + "")
                                                .replaceAll("y_RLT-XDKDY_", (int) event.getY() * 1000 / img_ads.getHeight() + "")
                                                .replaceAll("\\{LATITUDE\\}", latitude)
                                                .replaceAll("\\{LONGITUDE\\}", longitude)
                                                .replaceAll("x_RLT-XDKUX_", (int) event.getX() * 1000 / img_ads.getWidth() + "")
                                                .replaceAll("y_RLT-XDKUY_", (int) event.getY() * 1000 / img_ads.getHeight() + "")
                                                .replaceAll("w_WIDTH_", img_ads.getWidth() + "")
                                                .replaceAll("h_HEIGHT_", img_ads.getHeight() + "")
                                                .replaceAll("st_EVENT_TIME_START_", "" + System.currentTimeMillis())
                                                .replaceAll("et_EVENT_TIME_END_", System.currentTimeMillis() + "")
                                                .replaceAll("__DOWN_X__", (int) event.getX() + "")
                                                .replaceAll("__DOWN_Y__", (int) event.getY() + "")
                                                .replaceAll("__UP_X__", (int) event.getX() + "")
                                                .replaceAll("__UP_Y__", (int) event.getY() + "");
                                        getHttps(replaceAll);
                                    }
                                    e("click---------------------------------------" + i);
                                }
                            }
                            // MainActivity is started before the ad action so it sits beneath
                            // whatever the ad opens, and the countdown is cancelled so it cannot
                            // start MainActivity again.
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            count.cancel();
                            // Branches are tried in order: installed download package, openable
                            // deeplink, download package not installed, click URL with a deeplink
                            // that cannot be opened, then click URL alone with no deeplink and no
                            // download info; if none match, only MainActivity is opened.
                            if (response.getAds().get(0).getDownload() != null && hasApplication(response.getAds().get(0).getDownload().getApppackage())) {//已安装并点击
                                // Launches the already installed app named by the ad's download
                                // package instead of downloading it again.
                                Intent intent2 = getPackageManager().getLaunchIntentForPackage(response.getAds().get(0).getDownload().getApppackage());
                                startActivity(intent2);
                            } else if (!StringUtils.isEmpty(response.getAds().get(0).getDeeplink()) && canOpenDeeplink(response.getAds().get(0).getDeeplink())) {//开启deeplink


                                // The deeplink gets its location placeholders filled before it is
                                // parsed into the VIEW intent's URI.
                                String replace = response.getAds().get(0).getDeeplink().replaceAll("\\{LATITUDE\\}", latitude)
                                        .replaceAll("\\{LONGITUDE\\}", longitude);
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(replace));
                                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                                // FLAG_ACTIVITY_NEW_TASK, so the second flag is added rather than
                                // set, keeping both.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                                // Trackers typed "deeplink" are fired after the deeplink is
                                // launched, using the same placeholder rules as the click
                                // trackers.
                                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("deeplink")) {
                                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                            String replacefinal = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                                            replacefinal = replacefinal.replaceAll("x__DOWN_X__", (int) event.getX() + "")
                                                    .replaceAll("y__DOWN_Y__", (int) event.getY() + "")
                                                    .replaceAll("x__UP_X__", (int) event.getX() + "")
                                                    .replaceAll("y__UP_Y__", (int) event.getY() + "")
                                                    .replaceAll("x_RLT-XDKDX_", (int) event.getX() * 1000 / img_ads.getWidth() + "")
                                                    .replaceAll("y_RLT-XDKDY_", (int) event.getY() * 1000 / img_ads.getHeight() + "")
                                                    .replaceAll("\\{LATITUDE\\}", latitude).replaceAll("\\{LONGITUDE\\}", longitude)
                                                    .replaceAll("x_RLT-XDKUX_", (int) event.getX() * 1000 / img_ads.getWidth() + "")
                                                    .replaceAll("y_RLT-XDKUY_", (int) event.getY() * 1000 / img_ads.getHeight() + "")
                                                    .replaceAll("w_WIDTH_", img_ads.getWidth() + "").replaceAll("h_HEIGHT_", img_ads.getHeight() + "")
                                                    .replaceAll("st_EVENT_TIME_START_", "" + System.currentTimeMillis())
                                                    .replaceAll("et_EVENT_TIME_END_", System.currentTimeMillis() + "")
                                                    .replaceAll("__DOWN_X__", (int) event.getX() + "")
                                                    .replaceAll("__DOWN_Y__", (int) event.getY() + "")
                                                    .replaceAll("__UP_X__", (int) event.getX() + "")
                                                    .replaceAll("__UP_Y__", (int) event.getY() + "");
                                            getHttps(replacefinal);
                                        }
                                        e("deeplink-----------------------成功----------------" + i);
                                    }
                                }
                            } else if (response.getAds().get(0).getDownload() != null &&
                                    !hasApplication(response.getAds().get(0).getDownload().getApppackage())) {//下载app
                                // Reached only when a deeplink was empty or unresolvable, so an
                                // openable deeplink always takes precedence over downloading.
                                showToast("开始下载");
                                // The "downstart" tracker URLs are fired as they are, with no
                                // placeholder substitution.
                                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("downstart")) {
                                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                            String replacefinal = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                                            getHttps(replacefinal);
                                        }
                                        e("download---------------------------------------" + i);
                                    }
                                }
                                // An empty click URL aborts here even when a download URL exists;
                                // returning skips the finish() below, so the splash stays on top
                                // of the MainActivity started above.
                                if (StringUtils.isEmpty(response.getAds().get(0).getClickurl())) {
                                    showToast("出现错误，请与技术沟通");
                                    return false;
                                }
                                // The ad's own download URL is preferred, and the click URL is the
                                // fallback when the download URL is empty.
                                if (StringUtils.isEmpty(response.getAds().get(0).getDownload().getDownloadurl())) {
                                    downUrlFile(response, response.getAds().get(0).getClickurl());
                                } else {
                                    downUrlFile(response, response.getAds().get(0).getDownload().getDownloadurl());
                                }
                            } else if (!StringUtils.isEmpty(response.getAds().get(0).getClickurl()) && !StringUtils.isEmpty(response.getAds().get(0).getDeeplink()) &&
                                    !canOpenDeeplink(response.getAds().get(0).getDeeplink())) {
                                // This branch needs a click URL plus a deeplink that no installed
                                // activity can handle, and downloads from the click URL.
                                showToast("开始下载");
                                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("downstart")) {
                                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                            String replacefinal = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                                            getHttps(replacefinal);
                                        }
                                        e("download---------------------------------------" + i);
                                    }
                                }
                                if (StringUtils.isEmpty(response.getAds().get(0).getClickurl())) {
                                    showToast("出现错误，请与技术沟通");
                                    return false;
                                }
                                downUrlFile(response, response.getAds().get(0).getClickurl());
                            } else if (!StringUtils.isEmpty(response.getAds().get(0).getClickurl()) && StringUtils.isEmpty(response.getAds().get(0).getDeeplink()) && response.getAds().get(0).getDownload() == null) {
                                // Only the four bare coordinate tokens and the location
                                // placeholders are replaced in a click URL opened as a web page.
                                String repart = response.getAds().get(0).getClickurl().replaceAll("__DOWN_X__", (int) event.getX() + "")
                                        .replaceAll("__DOWN_Y__", (int) event.getY() + "")
                                        .replaceAll("__UP_X__", (int) event.getX() + "")
                                        .replaceAll("__UP_Y__", (int) event.getY() + "")
                                        .replaceAll("\\{LATITUDE\\}", latitude).replaceAll("\\{LONGITUDE\\}", longitude);
                                // AdsWebActivity receives the prepared address under the "URL"
                                // extra.
                                Intent intent1 = new Intent(SplashActivity.this, AdsWebActivity.class);
                                intent1.putExtra("URL", repart);
                                startActivity(intent1);
                            }
                            // Every path through the handler except an empty click URL in a
                            // download branch ends the splash here.
                            finish();
                            return false;
                        }
                    });
                    // The five-second countdown starts only once the ad image, trackers and touch
                    // handler are set up.
                    startTimers();
                } else {
                    // Any non-zero code hides the ad views, shows cl_img and goes to MainActivity
                    // after two seconds.
                    img_ads.setVisibility(View.GONE);
                    tv_tg.setVisibility(View.GONE);
                    cl_img.setVisibility(View.VISIBLE);
                    startMainDelayed();
                }
            }

            @Override
            public boolean onFail(ADModel response) {
                // A failed request takes the same two-second path as a response without an ad.
                startMainDelayed();
                return false;
            }
        }, s);
    }

    /**
     * 检测应用 是否在本机安装
     */
    public boolean hasApplication(String packageName) {
        // Null or empty names return false at once; otherwise each installed package is compared
        // case-insensitively and the scan stops at the first match.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if ((pinfo.get(i).packageName).equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of content, always 32 characters for
     * non-empty input, and an empty string for null or empty input.
     */
    public String md5Decode32(String content) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        e(content + "-----------");
        byte[] hash;
        try {
            // Every Java platform must provide MD5 and UTF-8, so the checked exceptions below are
            // only rethrown unchecked.
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so a byte 0x0A would give "a"; the padding turns it
            // into "0a" and keeps each byte at two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Returns true only if at least one installed activity can handle a VIEW intent for the URL;
     * null input returns false, and a parse or query exception is logged and also gives false.
     */
    public boolean canOpenDeeplink(String url) {
        boolean canOpen = false;
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MATCH_DEFAULT_ONLY limits the match to activities that accept the default
                // category, which is what startActivity with this intent would need.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                e("SDK" + (list.size() > 0) + "");
                if (list.size() > 0) {
                    canOpen = true;
                }
            } catch (Exception e) {
                e("SDK" + e.getMessage());
                e.printStackTrace();
            }
        }
        return canOpen;
    }

    /**
     * Fires a fire-and-forget GET for a tracking URL: the request is posted to the UI thread
     * through FFApplication, and both callbacks ignore the outcome.
     */
    public void getHttps(String down) {
        FFApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                get(down, null, String.class, new FFNetWorkCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public boolean onFail(String response) {
                        return false;
                    }
                });
            }
        });

    }

    /**
     * Always returns an empty string, so the imei field is sent empty.
     */
    public String getIMEI() {
        return "";
    }

    /**
     * Downloads the file at url to bwapp.apk under FileUtils.getFilePath(); on success it fires
     * the downend and installstart trackers and then calls installApk with that same path, while a
     * failure is only logged.
     */
    public void downUrlFile(final ADModel response, String url) {

        e("开始下载" + url);
        downFile(url, FileUtils.getFilePath() + "bwapp.apk", new FFNetWork.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                e("下载成功");
                // Trackers typed "downend" are fired first, then the "installstart" trackers in
                // the second loop, both without placeholder substitution.
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("downend")) {
                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String s = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                            getHttps(s);
                        }
                        e("download---------------------------------------" + i);
                    }
                }
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("installstart")) {
                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String s = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                            getHttps(s);
                        }
                        e("download---------------------------------------" + i);
                    }
                }
                // The path passed here must match the one used in onActivityResult, which retries
                // the install after the unknown-sources permission is granted.
                installApk(FileUtils.getFilePath() + "bwapp.apk");
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloading(long progress, long max, long current) {

            }

            @Override
            public void onDownloadFailed(String e) {
                e("失败");
            }
        });
    }


    /**
     * Runs a five-second countdown that ticks each second and opens MainActivity when it ends; it
     * is stored in count so the skip click and the ad touch can cancel it.
     */
    public void startTimers() {
        count = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 4300 ms left shows 4 seconds.
                tv_tg.setText("跳过（" + millisUntilFinished / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    /**
     * Waits two seconds and then opens MainActivity; used when no ad is shown, and kept in no
     * field because nothing cancels it.
     */
    public void startMainDelayed() {
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }


    /**
     * Builds a VIEW intent for the APK at the given path, using a FileProvider content URI from
     * Android N and a file URI before that, and starts it only if some activity can handle it; any
     * Throwable is printed and the install is silently skipped.
     */
    public void installApk(String file) {
        if (file == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path is resolved as a child of the external storage directory.
            File apkfile = new File(Environment.getExternalStorageDirectory(), file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for this package under the name
                // packageName plus ".fileprovider"; otherwise getUriForFile throws and the catch
                // below swallows it.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                //Android 8.0以上需要检查未知来源安装权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    e("--4332------------------------1-----------");
                    // From Android O, installing needs the unknown-sources permission; without it
                    // the settings screen is opened and the install resumes in onActivityResult.
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        //提示用户开启未知安装来源权限
                        startInstallPermissionSettingActivity();
                        e("--4332------------------------3-----------");
                        return;
                    }
                }
            } else {
                e("--4332-------------------------0----------");
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            e("--4332------------------------4-----------");
            // Checking for a handler first avoids ActivityNotFoundException when no installer can
            // open the intent.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    //跳转到安装设置界面
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // Opens this app's unknown-sources settings page; request code 10086 is what
        // onActivityResult matches on.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
        e("--4332------------------------6-----------");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for request 10086 retries the install from the same path, any other result for
        // 10086 goes to MainActivity and closes the splash, and other request codes are left to
        // super.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            installApk(FileUtils.getFilePath() + "bwapp.apk");
        } else if (requestCode == 10086) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 方法描述：返回Criteria对象
     */
    private Criteria getCriteria() {
        // Loose requirements let loadAd's getBestProvider call match a low-power enabled provider;
        // the result only feeds getLastKnownLocation, so no fresh location fix is ever requested.
        Criteria criteria = new Criteria();
        // 设置定位精确度,Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

}
