/*
 * Requests one fullscreen video ad from an ad server and plays it, reporting impressions and APK
 * download events to tracker URLs. afterCreate calls loadAd, which collects coarse location,
 * device identifiers and fixed screen and network values into a JSON body and posts it; on a zero
 * response code the first ad's video plays in the JzvdStd view and its "show" trackers are
 * requested. downUrlFile downloads an APK to a fixed file name, reports the "downend" and
 * "installstart" trackers, then hands the file to installApk, which may first open the
 * unknown-sources settings screen and retry from onActivityResult.
 */
package com.cynoza.savemoney.activity;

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
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.jzvd.JzvdStd;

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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenVideoActivity extends BaseActivity {
    private JzvdStd jzv_view;
    /**
     * Whole-degree coordinates as strings; they stay empty when no location is found and are sent
     * empty in both the request and the tracker URLs.
     */
    private String latitude = "";
    private String longitude = "";

    @Override
    public int getContentViewId() {
        return R.layout.activity_fullscreen;
    }

    @Override
    public void findView() {
        jzv_view = findViewById(R.id.jzv_view);
    }

    @Override
    public void setListener() {
        setNoTitle();
    }

    @Override
    public void afterCreate() {
        loadAd();
    }

    public void loadAd() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers; a null provider skips the lookup,
        // leaving latitude and longitude empty.
        String provider = locationManager.getBestProvider(getCriteria(), true);
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            // longValue truncates toward zero, so 39.91 becomes "39" and -73.98 becomes "-73".
            latitude = Double.valueOf(location.getLatitude()).longValue() + "";
            longitude = Double.valueOf(location.getLongitude()).longValue() + "";
        }
        e("-------GPS----------:--------" + latitude + "---" + longitude);
        String versionName = Utils.getVersionName(this);
        Map<String, String> map = new HashMap<>();
        map.put("apiversion", "1.0.0");
        map.put("width", "720");
        map.put("height", "1280");
        map.put("appname", "天天省好多");
        map.put("apppackage", "com.cynoza.savemoney");
        map.put("appversion", versionName);
        map.put("ostype", "android");
        map.put("osversion", Build.VERSION.RELEASE);
        map.put("imei", getIMEI());
        // Each identifier is sent raw and as 32-character MD5 hex; getIMEI is called once per
        // field and gives the Android ID when no device ID can be read.
        map.put("imeimd5", md5Decode32(getIMEI()));
        String ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or null Android ID is replaced by a fixed string so the field and its hash are
        // always present.
        if (StringUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = "9774d56d682e549c";
        }
        map.put("androidid", ANDROID_ID);
        map.put("androididmd5", md5Decode32(ANDROID_ID));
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

        // The JSON string is passed as post's trailing argument; its key order follows the
        // HashMap, which defines none.
        String data = JSONObject.toJSONString(map);

        post("https://api.adserver.example/v1/YOUR_AD_APP_ID", null, ADModel.class, new FFNetWorkCallBack<ADModel>() {
            @Override
            public void onSuccess(ADModel adModel) {
                // Only the first ad in the response is used; a non-zero code leaves the player
                // untouched.
                if (adModel.getCode() == 0) {
                    // The video surface is made non-focusable and non-clickable and the player's
                    // top bar and bottom progress bar are hidden before playback starts.
                    jzv_view.setFocusable(false);
                    jzv_view.textureViewContainer.setClickable(false);
                    jzv_view.topContainer.setVisibility(View.GONE);
                    jzv_view.bottomProgressBar.setVisibility(View.GONE);


                    jzv_view.setUp(adModel.getAds().get(0).getVideo().getVideourl(), "", JzvdStd.SCREEN_FULLSCREEN);
                    jzv_view.startVideo();
                    FFImageLoader.loadImage(FullScreenVideoActivity.this, jzv_view.thumbImageView, adModel.getAds().get(0).getVideo().getCoverurl());

                    for (int i = 0; i < adModel.getAds().get(0).getTrackers().size(); i++) {
                        if (adModel.getAds().get(0).getTrackers().get(i).getType().equals("show")) {

                            for (int j = 0; j < adModel.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                String show = adModel.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                                // Braces are escaped because replaceAll treats its pattern as a
                                // regex; with latitude "39", a tracker containing lat={LATITUDE}
                                // becomes lat=39.
                                show = show.replaceAll("\\{LATITUDE\\}", latitude);
                                show = show.replaceAll("\\{LONGITUDE\\}", longitude);
                                e("show-------" + i);
                                getHttps(show);
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onFail(ADModel s) {
                return false;
            }
        }, data);
    }

    //返回设备的IMEI
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e("IMEI" + e.getMessage());
        }
        if (imei != null) {
            return imei;
        } else {
            return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Asks for a coarse, free, low-power provider needing no speed, bearing or altitude, which
     * getBestProvider matches against the providers.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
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

    /**
     * Returns the MD5 of content's UTF-8 bytes as lowercase hex, two digits per byte with a
     * leading zero below 0x10, e.g. byte 0x0A gives "0a" and 0xF3 gives "f3", 32 characters in
     * all; content must be non-null, and both checked exceptions are rethrown as RuntimeException.
     */
    public String md5Decode32(String content) {
        e(content + "-----------");
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * Returns true when an ACTION_VIEW intent for the deeplink matches at least one
     * default-category activity; null input, no match or any exception gives false.
     */
    public boolean canOpenDeeplink(String pageDeeplink) {
        if (pageDeeplink != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(pageDeeplink));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                        intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
                e("SDK" + (list.size() > 0) + "");
                if (list.size() > 0) {
                    return true;// 说明系统中存在这个activity
                }
            } catch (Exception e) {
                e("SDK" + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Scans every installed package for a case-insensitive name match; an empty or null name
     * returns false without querying.
     */
    public boolean hasApplication(String app_pkName) {
        if (StringUtils.isEmpty(app_pkName)) {
            return false;
        }
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(app_pkName))
                return true;
        }
        return false;
    }


    /**
     * Opens this app's unknown-sources permission screen; request code 10086 is what
     * onActivityResult checks before retrying the install.
     */
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
        e("--4332------------------------6-----------");
    }

    /**
     * Sends a GET to one tracker URL from the UI thread and ignores the response.
     */
    public void getHttps(final String down) {
        FFApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                get(down, null, String.class, new FFNetWorkCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public boolean onFail(String s) {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The APK is saved to FileUtils.getFilePath() + "bwapp.apk", the same path installApk and
     * onActivityResult use.
     */
    public void downUrlFile(final ADModel response, String downloadUrl) {
        e("开始下载" + downloadUrl);
        downFile(downloadUrl, FileUtils.getFilePath() + "bwapp.apk", new FFNetWork.OnDownloadListener() {
            // Progress callbacks do nothing; only a finished download triggers reporting and the
            // install.
            public void onDownloading(long filesize, long total, long bytesPerSecond) {
            }

            public void onDownloading(int dProgress) {
            }

            @Override
            public void onDownloadSuccess() {
                e("下载成功");
                // Separate passes send every downend URL before any installstart URL, whatever
                // order the trackers arrive in.
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("downend")) {
                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String downend = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                            getHttps(downend);
                        }
                        e("download---------------------------------------" + i);
                    }
                }
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {
                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("installstart")) {
                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String installstart = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);
                            getHttps(installstart);
                        }
                        e("download---------------------------------------" + i);
                    }
                }
                installApk(FileUtils.getFilePath() + "bwapp.apk");
            }

            // A failed download is only logged; no tracker fires and nothing is installed.
            public void onDownloadFailed(String ex) {
                e("失败");
            }
        });
    }

    /**
     * The path is joined under the external storage root, so it must be relative to it. From
     * Android 7.0 the file is shared through the FileProvider authority packageName +
     * ".fileprovider" with a read grant; earlier versions get a plain file URI.
     */
    public void installApk(String path) {
        if (path != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(Environment.getExternalStorageDirectory(), path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配安卓7.0
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        e("--4332------------------------1-----------");
                        // From Android 8.0, an app without install permission is sent to the
                        // settings screen and this call returns early; the install resumes in
                        // onActivityResult.
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            startInstallPermissionSettingActivity();
                            e("--4332------------------------3-----------");
                            return;
                        }
                    }
                } else {
                    e("--4332-------------------------0----------");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                e("--4332------------------------4-----------");
                // The installer is started only if some activity handles the package-archive
                // intent; any Throwable while building or starting it is caught and printed.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                        intent, 0);
                if (list.size() > 0) {
                    startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the install only when request 10086 returns RESULT_OK; other results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            installApk(FileUtils.getFilePath() + "bwapp.apk");
        }
    }

    /**
     * JzvdStd subclass that adds only a pass-through constructor.
     */
    class MyUserActionStd extends JzvdStd {
        public MyUserActionStd(Context context) {
            super(context);
        }
    }

}
