/*
 * Shows one news category as a paged feed with pull-to-refresh and load-more, and puts an ad at
 * the top of each page. Each refresh or load-more first calls loadAd, which reads the device
 * identifiers and last known location and posts them as JSON to an ad server. Only after that
 * request ends, whether it succeeds or fails, does loadInfo fetch the category page. mList carries
 * the ad bean plus the new page into InfoAdapter, and mResponse keeps the ad reply for later
 * clicks. A click on an ad item fires the ad's tracking URLs, then launches the advertised app,
 * opens a deeplink, downloads and installs an APK, or opens a web page.
 */
package com.cynoza.savemoney.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONObject;
import com.cynoza.savemoney.R;
import com.cynoza.savemoney.activity.AdsWebActivity;
import com.cynoza.savemoney.activity.RichTextActivity;
import com.cynoza.savemoney.activity.WebActivity;
import com.cynoza.savemoney.adapter.InfoViewHolder;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.base.FFActivity;
import com.cynoza.savemoney.framework.base.FFApplication;
import com.cynoza.savemoney.framework.http.FFNetWork;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.refresh.XRefreshView;
import com.cynoza.savemoney.framework.refresh.XRefreshViewFooter;
import com.cynoza.savemoney.framework.refresh.recyclerview.BaseRecyclerAdapter;
import com.cynoza.savemoney.framework.refresh.utils.Utils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.model.ADModel;
import com.cynoza.savemoney.model.DynamicModel;
import com.cynoza.savemoney.util.FileUtils;
import com.cynoza.savemoney.widget.CommentDialog;
import com.cynoza.savemoney.widget.LinearLayouDecoration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//资讯
public class InfoFragment extends Fragment {

    private View view;
    private InfoAdapter adapter;
    private RecyclerView rv_space;
    /**
     * Zero-based page index sent to the server as "n". onRefresh resets it to 0, onLoadMore adds
     * one, and a failed load-more steps it back.
     */
    private int page = 0;
    private XRefreshView refreshView;

    /**
     * Static, so every InfoFragment shares one value. It is saved after each successful page load
     * and restored into the refresh header in setListener.
     */
    public static long lastRefreshTime;
    /**
     * Staging list for a single request cycle. loadAd clears it, may add the ad bean, and loadInfo
     * appends the page. The adapter copies it into its own list, so clearing it later does not
     * empty the feed.
     */
    private List<DynamicModel.DataBean.ResultBean> mList = new ArrayList<DynamicModel.DataBean.ResultBean>();
    /**
     * When it equals "0", a successful ad reply is shown as a feed item; for any other value the
     * reply is only stored in mResponse.
     */
    private String key;
    /**
     * Category sent as the "category" parameter of the info request.
     */
    private String value;
    /**
     * Filled only when a last known location exists; otherwise empty strings are sent and
     * substituted into tracking URLs.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Last ad server reply. The ad click handler reads it, and it stays null until the first ad
     * request succeeds.
     */
    private ADModel mResponse;

    public InfoFragment() {
    }

    /**
     * Stores key and value in the arguments Bundle as well as the fields, because onCreateView
     * reads them back from the arguments.
     */
    public InfoFragment(String key, String value) {
        this.key = key;
        this.value = value;
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("value", value);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // getArguments() is dereferenced directly, so the fragment must be created with the
        // two-argument constructor or given arguments some other way.
        key = getArguments().getString("key");
        value = getArguments().getString("value");
        setListener();
        return view;
    }


    /**
     * Finds the views and starts the first load through setViewId, then creates the adapter and
     * configures XRefreshView. Pull-down resets to page 0; load-more requests the next page, and
     * both go through loadAd.
     */
    public void setListener() {


        setViewId();

        // With a change duration of zero, notifyDataSetChanged redraws items immediately instead
        // of animating the change.
        rv_space.getItemAnimator().setChangeDuration(0);

        // The adapter is assigned here, after setViewId has already started the first loadAd.
        // loadInfo uses adapter only inside its network callback.
        adapter = new InfoAdapter(getActivity());
        rv_space.setAdapter(adapter);

        rv_space.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Any scroll stops whatever video is playing in a type "1" item, so playback never
                // continues for a row that has moved.
                JzvdStd.releaseAllVideos();

            }
        });


        refreshView.setPinnedTime(1000);// 设置头布局滞留时间
        refreshView.setMoveForHorizontal(true); //解决与横向滚动的冲突
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);// 设置允许加载更多
        refreshView.setAutoLoadMore(true);// 设置自动加载更多
        // The footer view is set on the adapter, not on refreshView, because XRefreshView's
        // load-more footer for a RecyclerView belongs to a BaseRecyclerAdapter.
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(getActivity()));
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);


        //加载最后一次刷新的时间，不设置默认刷新时间为当前
        //设置为上次刷新的时间
        refreshView.restoreLastRefreshTime(lastRefreshTime);

        // Both callbacks go through loadAd instead of loadInfo, so every page request sends a new
        // ad request first.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                page = 0;
                loadAd(false, page);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Incremented before the request is sent; loadInfo's onFail decrements it again so
                // the next load-more asks for the same page.
                page = page + 1;
                loadAd(false, page);
            }
        });


    }


    public void setViewId() {
        rv_space = view.findViewById(R.id.rv_space);
        refreshView = view.findViewById(R.id.custom_view);
        // Nested scrolling and focus are turned off so the list does not take focus or scroll in
        // place of refreshView.
        rv_space.setNestedScrollingEnabled(false);
        rv_space.setFocusable(false);
        rv_space.setLayoutManager(new LinearLayoutManager(getActivity()));
        //添加分割线
        rv_space.addItemDecoration(new LinearLayouDecoration(getActivity(),
                2, R.dimen.border, R.color.transparent));

        // First load for page 0, with the progress flag set to true; later loads pass false.
        loadAd(true, page);


    }


    /**
     * Posts n=pageNo, s="10" (page size) and category=value. On success, it appends the server
     * list to mList, which may already hold the ad bean, and hands mList to the adapter. Page 0
     * replaces the adapter data; any other page appends to it.
     */
    public void loadInfo(boolean isShowProgress, int pageNo) {
        ((FFActivity) getActivity()).post(Url.getInfoByCategory, null, DynamicModel.class, new FFNetWorkCallBack<DynamicModel>() {
            @Override
            public void onSuccess(DynamicModel model) {
                // Both refresh states are stopped whichever one started the request, so the header
                // or footer spinner always closes.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                lastRefreshTime = refreshView.getLastRefreshTime();

                // The code is compared as a string. Any reply other than "200" leaves the list and
                // the load-complete state as they were.
                if (model.getCode().equals("200")) {


                    // Appends after anything loadAd put in mList, so the ad bean comes before the
                    // news items of that page.
                    mList.addAll(model.getData().getResult());

                    if (mList != null && mList.size() > 0) {
                        // Fewer than 10 items in mList ends load-more. The ad bean counts toward
                        // the 10: 9 news items plus one ad gives 10, so load-more stays enabled.
                        if (mList.size() < 10) {
                            refreshView.setLoadComplete(true);
                        }
                        // pageNo 0 means a pull-down refresh or the first load, which replaces the
                        // feed; later pages append.
                        if (pageNo == 0) {
                            adapter.setData(mList);
                        } else {
                            adapter.addData(mList);
                        }
                    } else {
                        // Reached when mList is still empty after addAll, meaning no ad bean and
                        // no results; this ends load-more.
                        refreshView.setLoadComplete(true);
                    }
                }
            }

            @Override
            public boolean onFail(DynamicModel model) {
                // Undoes the increment from onLoadMore so the page that failed is asked for again.
                // Page 0 is never decremented.
                if (pageNo > 0) {
                    page = pageNo - 1;
                }

                refreshView.stopLoadMore();
                refreshView.stopRefresh();
                return false;
            }
        }, "n", pageNo, "s", "10", "category", value);
    }


    /**
     * Clears mList, refreshes latitude and longitude, builds a flat map of device and app
     * properties, and posts it as JSON. Whatever happens, loadInfo(isShowProgress, pageNo) is
     * called from the callback, so news items always load after the ad request.
     */
    public void loadAd(boolean isShowProgress, int pageNo) {
        // Clearing here, before any request, starts each cycle with an empty staging list. Without
        // it, earlier pages would be sent to addData again.
        mList.clear();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Picks the best enabled provider that matches getCriteria. If none is enabled, provider
        // is null and no location is read.
        String provider = locationManager.getBestProvider(getCriteria(), true);
        // Reads only the cached last fix and never asks for a new one, so location may be null
        // even when a provider exists.
        @SuppressLint("MissingPermission") Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            // longValue truncates toward zero, so only whole degrees are kept. For example, 39.91
            // becomes "39" and -73.98 becomes "-73".
            latitude = "" + new Double(location.getLatitude()).longValue();
            longitude = "" + new Double(location.getLongitude()).longValue();
        }
        ((FFActivity) getActivity()).e("-------GPS----------:--------" + latitude + "---" + longitude);


        String versionName = Utils.getVersionName(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("apiversion", "1.0.0");
        map.put("width", "720");
        map.put("height", "1280");
        map.put("appname", "天天省好多");
        map.put("apppackage", "com.cynoza.savemoney");
        map.put("appversion", versionName);
        map.put("ostype", "android");
        map.put("osversion", Build.VERSION.RELEASE);
        // getIMEI is called twice, once for the raw value and once as input to the MD5 hex digest.
        map.put("imei", getIMEI());
        map.put("imeimd5", md5Decode32(getIMEI()));
        // When the lookup returns null or an empty string, the fixed fallback below is sent and
        // hashed instead.
        String androidID = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (StringUtils.isEmpty(androidID)) {
            androidID = "9774d56d682e549c";
        }

        map.put("androidid", androidID);
        map.put("androididmd5", md5Decode32(androidID));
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
        // fastjson turns the flat String map into one JSON object, which is posted as the request
        // body.
        String json = JSONObject.toJSONString(map);


        ((FFActivity) getActivity()).post("https://api.adserver.example/yz/v1/YOUR_APP_ID", null, ADModel.class, new FFNetWorkCallBack<ADModel>() {
            @Override
            public void onSuccess(ADModel result) {


                // A code of 0 means the ad server returned an ad. The item is added to the feed
                // only when key is "0"; in every case the reply is kept in mResponse.
                if (result.getCode() == 0 && key.equals("0")) {

                    // Only the first ad is used. Each tracker whose type is "show" has all of its
                    // URLs requested once, right after the reply arrives.
                    for (int i = 0; i < result.getAds().get(0).getTrackers().size(); i++) {

                        if (result.getAds().get(0).getTrackers().get(i).getType().equals("show")) {

                            for (int j = 0; j < result.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                String showurl = result.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                                // Fills the location placeholders with the truncated coordinates,
                                // or with empty strings when no location was found.
                                showurl = showurl.replaceAll("\\{LATITUDE\\}", latitude).replaceAll("\\{LONGITUDE\\}", longitude);

                                ((FFActivity) getActivity()).e("show-------" + i);
                                getHttps(showurl);

                            }


                        }
                    }


                    // Builds a feed item for the ad in the model the news items use. Type "3" with
                    // text "广告" is the combination that the adapter shows with an ad label and
                    // treats as an ad on click.
                    DynamicModel.DataBean.ResultBean bean = new DynamicModel.DataBean.ResultBean();

                    if (result.getAds().get(0).getTxts().size() <= 0) {
                        bean.setName("");
                    } else {
                        bean.setName(result.getAds().get(0).getTxts().get(0));
                    }

                    // The first ad text becomes the title, or an empty one, which hides the title
                    // in onBindViewHolder. The first image becomes the picture.
                    bean.setPic(result.getAds().get(0).getImgs().get(0));
                    bean.setType("3");
                    bean.setText("广告");
                    bean.setComment("0");
                    bean.setAssist("999+");
                    bean.setCreateTime("2020-07-03 00:00:00");

                    mList.add(bean);

                }

                // Stored even when code is not 0, so a click on an ad item checks the code again
                // before using it.
                mResponse = result;

                // Chained here so news items are added to mList after the ad bean.
                loadInfo(isShowProgress, pageNo);

            }

            @Override
            public boolean onFail(ADModel result) {
                // A failed ad request still loads the page, just without the ad item.
                loadInfo(isShowProgress, pageNo);
                return false;
            }
        }, json);

    }

    /**
     * Returns the telephony device id. If reading it throws SecurityException or returns null, it
     * falls back to Settings.Secure.ANDROID_ID.
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = null;
        try {
            // getDeviceId throws SecurityException when phone-state permission is missing; the
            // catch keeps deviceid null so the fallback runs.
            deviceid = tm.getDeviceId();
        } catch (SecurityException e) {
            ((FFActivity) getActivity()).e("IMEI" + e.getMessage());
        }
        if (deviceid == null) {
            deviceid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceid;

    }

    /**
     * Returns true when an installed package name matches, ignoring case. A null or empty name
     * returns false without querying.
     */
    public boolean hasApplication(String packagename) {
        if (StringUtils.isEmpty(packagename)) {
            return false;
        }
        // Flag 0 lists packages without extra details, which is enough for a name comparison.
        List<PackageInfo> packages = getActivity().getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName
                    .equalsIgnoreCase(packagename)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the MD5 of the UTF-8 bytes as lowercase hex. Every byte becomes two characters, so
     * the result is always 32 characters long.
     */
    public String md5Decode32(String content) {
        ((FFActivity) getActivity()).e(content + "-----------");
        byte[] hash;
        try {
            // MD5 and UTF-8 are always present on Android; the two catches wrap the checked
            // exceptions in RuntimeException.
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {

            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        // Sized for two hex characters per byte of the 16-byte digest.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so values below 0x10 get a "0" first. For
            // example, byte 0x0A becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();

    }


    /**
     * Fire-and-forget GET used for every tracking URL. The reply is ignored, and onFail returns
     * false.
     */
    public void getHttps(String url) {

        // The request is issued on the UI thread, so callers from download callbacks or click
        // handlers all start it from the same thread.
        FFApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((FFActivity) getActivity()).get(url, null, String.class, new FFNetWorkCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public boolean onFail(String result) {
                        return false;
                    }
                });
            }
        });


    }


    /**
     * Asks for a coarse, low-power provider with no cost, speed, bearing or altitude, which lets
     * getBestProvider choose a network-based source.
     */
    private Criteria getCriteria() {

        Criteria criteria = new Criteria();
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
// 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Returns true only when at least one activity can handle an ACTION_VIEW intent for the
     * deeplink. A null deeplink or any exception gives false.
     */
    public boolean canOpenDeeplink(String deeplink) {
        boolean canOpen = false;
        if (deeplink != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the
                // same ones startActivity could open.
                List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                ((FFActivity) getActivity()).e("SDK" + (resInfo.size() > 0) + "");
                canOpen = (resInfo.size() > 0);
            } catch (Exception e) {
                ((FFActivity) getActivity()).e("SDK" + e.getMessage());
                e.printStackTrace();
                canOpen = false;
            }
        }
        return canOpen;
    }


    /**
     * Downloads the URL to FileUtils.getFilePath() + "bwapp.apk". On success it fires the
     * "downend" trackers, then the "installstart" trackers, then calls installApk on that same
     * path.
     */
    public void downUrlFile(ADModel response, String downurl) {

        ((FFActivity) getActivity()).e("开始下载" + downurl);

        ((FFActivity) getActivity()).downFile(downurl, FileUtils.getFilePath() + "bwapp.apk", new FFNetWork.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {

                ((FFActivity) getActivity()).e("下载成功");
                // Every URL of each "downend" tracker is requested, without placeholder
                // substitution.
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {

                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("downend")) {

                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String downendurl = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                            getHttps(downendurl);

                        }

                        ((FFActivity) getActivity()).e("download---------------------------------------" + i);

                    }
                }

                // A second pass over the same tracker list, this time for type "installstart".
                // These requests go out before the install intent starts.
                for (int i = 0; i < response.getAds().get(0).getTrackers().size(); i++) {

                    if (response.getAds().get(0).getTrackers().get(i).getType().equals("installstart")) {

                        for (int j = 0; j < response.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                            String installstarturl = response.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                            getHttps(installstarturl);

                        }

                        ((FFActivity) getActivity()).e("download---------------------------------------" + i);

                    }
                }

                // The same relative path as the download target; installApk resolves it against
                // the external storage directory.
                installApk(FileUtils.getFilePath() + "bwapp.apk");
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloading(long total_bytes_current, long total_bytes_target, long speed_bytes_per_second) {

            }

            // A failed download is only logged, and no tracker is fired.
            @Override
            public void onDownloadFailed(String msg) {
                ((FFActivity) getActivity()).e("失败");
            }
        });


    }


    /**
     * 安装外部存储目录下的apk文件
     */
    public void installApk(String filePath) {

        // A null path does nothing. Any Throwable in the steps below is caught and printed, so a
        // failed install never reaches the caller.
        if (null != filePath) {
            try {
                Intent innerIntent = new Intent(Intent.ACTION_VIEW);

                // filePath is treated as relative to the external storage root, so the download
                // path must be relative to that same root.
                File file = new File(Environment.getExternalStorageDirectory(), filePath);

                String type = "application/vnd.android.package-archive";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                //android7.0版本适配
                {
                    innerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    innerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".fileprovider". It must match a
                    // provider declared in the manifest, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".fileprovider", file);
                    innerIntent.setDataAndType(uri, type);

                    //android8.0版本适配
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        ((FFActivity) getActivity()).e("--4332------------------------1-----------");
                        // From Android 8.0 an app must be allowed to install unknown apps. Without
                        // that permission, the settings screen is opened and the install stops
                        // here.
                        boolean haveInstallPermission = getActivity().getPackageManager().canRequestPackageInstalls();
                        if (!haveInstallPermission)
                        {
                            // The install is retried in onActivityResult when that screen returns
                            // RESULT_OK with request code 10086.
                            startInstallPermissionSettingActivity();
                            ((FFActivity) getActivity()).e("--4332------------------------3-----------");
                            return;
                        }
                    }
                }else
                {
                    ((FFActivity) getActivity()).e("--4332-------------------------0----------");
                    // Below Android 7.0, a plain file URI is used, with no permission grant.
                    innerIntent.setDataAndType(Uri.fromFile(file), type);
                }
                ((FFActivity) getActivity()).e("--4332------------------------4-----------");

                // Starts the installer only when an activity resolves, so devices without one do
                // nothing instead of throwing.
                if (getActivity().getPackageManager().queryIntentActivities(innerIntent, 0).size() > 0)
                {
                    startActivity(innerIntent);
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

    }

    /**
     * Opens the per-app unknown-sources settings screen for this package, using request code
     * 10086, which onActivityResult checks for.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
        ((FFActivity) getActivity()).e("--4332------------------------6-----------");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 10086 retries installApk with the download path.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            installApk(FileUtils.getFilePath() + "bwapp.apk");
        }
    }


    /**
     * Adapter over a list of its own. Item types "1" to "4" map to four layouts, and row clicks
     * route either to ad handling, which reads the fragment's mResponse, or to detail screens.
     */
    public class InfoAdapter extends BaseRecyclerAdapter<InfoViewHolder> {
        private Context context;
        /**
         * Filled by copying through addAll, so it does not share element storage with the
         * fragment's mList.
         */
        private List<DynamicModel.DataBean.ResultBean> mData = new ArrayList<>();
        private final int TYPE_1_IMAGE = 1;
        private final int TYPE_2_IMAGE = 2;
        private final int TYPE_3_IMAGE = 3;
        private final int TYPE_4_IMAGE = 4;

        public InfoAdapter(Context context) {
            this.context = context;

        }

        //刷新数据
        public void addData(List<DynamicModel.DataBean.ResultBean> list) {
            // A null list is ignored. Otherwise the items are appended and the whole list is
            // redrawn.
            if (list != null) {
                mData.addAll(list);
                notifyDataSetChanged();
            }
        }


        /**
         * Clears first, then appends, so page 0 replaces everything the feed showed.
         */
        public void setData(List<DynamicModel.DataBean.ResultBean> list) {
            mData.clear();
            addData(list);
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            // Each view type maps to its own layout: 1 video, 2 and 3 image items, 4 text only.
            if (viewType == TYPE_1_IMAGE) {
                View view = LayoutInflater.from(context).inflate(R.layout.info_sp_item, parent, false);
                InfoViewHolder infoViewHolder = new InfoViewHolder(view);
                // A holder marked not recyclable is not reused for another position, so settings
                // made in onBindViewHolder, such as a GONE title, stay with the item that set
                // them.
                infoViewHolder.setIsRecyclable(false);
                return infoViewHolder;
            } else if (viewType == TYPE_2_IMAGE) {


                View view = LayoutInflater.from(context).inflate(R.layout.info_tw_item, parent, false);
                InfoViewHolder infoViewHolder = new InfoViewHolder(view);
                infoViewHolder.setIsRecyclable(false);
                return infoViewHolder;
            } else if (viewType == TYPE_3_IMAGE) {
                View view = LayoutInflater.from(context).inflate(R.layout.info_wt_item, parent, false);
                InfoViewHolder infoViewHolder = new InfoViewHolder(view);
                infoViewHolder.setIsRecyclable(false);
                return infoViewHolder;

            } else if (viewType == TYPE_4_IMAGE) {
                View view = LayoutInflater.from(context).inflate(R.layout.info_wz_item, parent, false);
                InfoViewHolder infoViewHolder = new InfoViewHolder(view);
                infoViewHolder.setIsRecyclable(false);
                return infoViewHolder;
            }
            // Reached for any view type outside 1 to 4, which getAdapterItemViewType can produce
            // from an unknown type string.
            return null;
        }

        @Override
        public InfoViewHolder getViewHolder(View view) {
            return new InfoViewHolder(view);
        }


        /**
         * Fills counts and time, attaches the comment and row click handlers, and then fills the
         * type-specific views.
         */
        @Override
        public void onBindViewHolder(InfoViewHolder holder, final int position, boolean isItem) {


            // The like and comment texts append their labels to the raw strings, so the ad bean
            // shows "999+" and "0".
            holder.tv_read.setText(mData.get(position).getAssist() + "赞");

            holder.tv_comment.setText(mData.get(position).getComment() + "评论");
            holder.tv_time.setText(Utils.calculateTime(mData.get(position).getCreateTime()));

            // Opens the comment dialog for the item's id. The captured position is final, so the
            // lambda reads the item at that index when clicked.
            holder.tv_comment.setOnClickListener(v -> {

                new CommentDialog(getActivity(), mData.get(position).getId()).show();

            });


            holder.cl_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Type "2" items, and type "3" items whose text is "广告", are handled as ads;
                    // other type "3" items open rich text.
                    if (mData.get(position).getType().equals("2") || (mData.get(position).getType().equals("3") && mData.get(position).getText().equals("广告"))) {

                        ( (FFActivity) getActivity()).e("点击坐标："+(int) view.getX()+"---"+(int) view.getY());
                        // No action when no ad reply has been stored or the stored reply carried a
                        // nonzero code.
                        if (mResponse == null || mResponse.getCode() != 0) {
                            return;
                        }

                        // Fires every URL of each "click" tracker, after filling its placeholders.
                        for (int i = 0; i < mResponse.getAds().get(0).getTrackers().size(); i++) {

                            if (mResponse.getAds().get(0).getTrackers().get(i).getType().equals("click")) {

                                for (int j = 0; j < mResponse.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                    String clickurl = mResponse.getAds().get(0).getTrackers().get(i).getUrls().get(j);


                                    ((FFActivity) getActivity()).e("---------点击------------");
                                    ((FFActivity) getActivity()).e(clickurl);
                                    // Coordinates come from the item view's position, not the
                                    // touch point. Relative values scale to 0–1000; for example,
                                    // y=300 with height 400 gives 750. The prefixed forms such as
                                    // "x__DOWN_X__" are replaced before the bare "__DOWN_X__",
                                    // because the bare pattern is a substring of the prefixed one.
                                    clickurl = clickurl.replaceAll("x__DOWN_X__", "" + (int) view.getX()).replaceAll("y__DOWN_Y__", "" + (int) view.getY())
                                            .replaceAll("x__UP_X__", "" + (int) view.getX()).replaceAll("y__UP_Y__", "" + (int) view.getY())
                                            .replaceAll("x_RLT-XDKDX_", (int) view.getX() * 1000 / view.getWidth() + "").replaceAll("y_RLT-XDKDY_", (int) view.getY() * 1000 / view.getHeight() + "")
                                            .replaceAll("\\{LATITUDE\\}", latitude)
                                            .replaceAll("\\{LONGITUDE\\}", longitude)
                                            .replaceAll("x_RLT-XDKUX_", (int) view.getX() * 1000 / view.getWidth() + "").replaceAll("y_RLT-XDKUY_", (int) view.getY() * 1000 / view.getHeight() + "")
                                            .replaceAll("w_WIDTH_", view.getWidth() + "").replaceAll("h_HEIGHT_", view.getHeight() + "")
                                            .replaceAll("st_v_TIME_START_", System.currentTimeMillis() + "").replaceAll("et_v_TIME_END_", System.currentTimeMillis() + "")
                                            .replaceAll("__DOWN_X__", "" + (int) view.getX()).replaceAll("__DOWN_Y__", "" + (int) view.getY())
                                            .replaceAll("__UP_X__", "" + (int) view.getX()).replaceAll("__UP_Y__", "" + (int) view.getY());

                                    getHttps(clickurl);

                                }

                                ((FFActivity) getActivity()).e("click---------------------------------------" + i);

                            }
                        }

                        // The branches are tried in order: launch the advertised app if installed;
                        // else open a resolvable deeplink; else download when there is no deeplink
                        // but download info; else download the click URL when the deeplink cannot
                        // be opened; else open the click URL in a web page.
                        if (mResponse.getAds().get(0).getDownload() != null && hasApplication(mResponse.getAds().get(0).getDownload().getApppackage())) {
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(mResponse.getAds().get(0).getDownload().getApppackage());

                            startActivity(intent);

                        } else if (!StringUtils.isEmpty(mResponse.getAds().get(0).getDeeplink()) && canOpenDeeplink(mResponse.getAds().get(0).getDeeplink())) {


                            // The deeplink is read again after canOpenDeeplink checked it, and
                            // only location placeholders are filled before it is opened.
                            String deeplink = mResponse.getAds().get(0).getDeeplink();

                            deeplink = deeplink.replaceAll("\\{LATITUDE\\}", latitude).replaceAll("\\{LONGITUDE\\}", longitude);


                            // FLAG_ACTIVITY_NEW_TASK is added on top of CLEAR_TASK, so the target
                            // opens in a fresh task of its own.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);


                            // The "deeplink" trackers fire after startActivity returns, using the
                            // same placeholder substitution as the click trackers.
                            for (int i = 0; i < mResponse.getAds().get(0).getTrackers().size(); i++) {

                                if (mResponse.getAds().get(0).getTrackers().get(i).getType().equals("deeplink")) {

                                    for (int j = 0; j < mResponse.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                        String deeplinkurl = mResponse.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                                        deeplinkurl = deeplinkurl.replaceAll("x__DOWN_X__", "" + (int) view.getX()).replaceAll("y__DOWN_Y__", "" + (int) view.getY())
                                                .replaceAll("x__UP_X__", "" + (int) view.getX()).replaceAll("y__UP_Y__", "" + (int) view.getY())
                                                .replaceAll("x_RLT-XDKDX_", (int) view.getX() * 1000 / view.getWidth() + "").replaceAll("y_RLT-XDKDY_", (int) view.getY() * 1000 / view.getHeight() + "")
                                                .replaceAll("\\{LATITUDE\\}", latitude)
                                                .replaceAll("\\{LONGITUDE\\}", longitude)
                                                .replaceAll("x_RLT-XDKUX_", (int) view.getX() * 1000 / view.getWidth() + "").replaceAll("y_RLT-XDKUY_", (int) view.getY() * 1000 / view.getHeight() + "")
                                                .replaceAll("w_WIDTH_", view.getWidth() + "").replaceAll("h_HEIGHT_", view.getHeight() + "")
                                                .replaceAll("st_v_TIME_START_", System.currentTimeMillis() + "").replaceAll("et_v_TIME_END_", System.currentTimeMillis() + "")
                                                .replaceAll("__DOWN_X__", "" + (int) view.getX()).replaceAll("__DOWN_Y__", "" + (int) view.getY())
                                                .replaceAll("__UP_X__", "" + (int) view.getX()).replaceAll("__UP_Y__", "" + (int) view.getY());

                                        getHttps(deeplinkurl);

                                    }


                                    ((FFActivity) getActivity()).e("deeplink-----------------------成功----------------" + i);

                                }

                            }


                        } else if (StringUtils.isEmpty(mResponse.getAds().get(0).getDeeplink()) && mResponse.getAds().get(0).getDownload() != null && !hasApplication(mResponse.getAds().get(0).getDownload().getApppackage())) {

                            ((FFActivity) getActivity()).showToast("开始下载");

                            // The "downstart" trackers fire before the clickurl check below, so
                            // they are sent even when that check then stops the download.
                            for (int i = 0; i < mResponse.getAds().get(0).getTrackers().size(); i++) {

                                if (mResponse.getAds().get(0).getTrackers().get(i).getType().equals("downstart")) {

                                    for (int j = 0; j < mResponse.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                        String downstarturl = mResponse.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                                        getHttps(downstarturl);

                                    }

                                    ((FFActivity) getActivity()).e("download---------------------------------------" + i);

                                }

                            }

                            // The click URL is the download address; when it is empty, a toast is
                            // shown and nothing is downloaded.
                            if (StringUtils.isEmpty(mResponse.getAds().get(0).getClickurl())) {
                                ((FFActivity) getActivity()).showToast("出现错误，请与技术沟通");
                                return;

                            }

                            downUrlFile(mResponse, mResponse.getAds().get(0).getClickurl());


                        } else if (!StringUtils.isEmpty(mResponse.getAds().get(0).getDeeplink()) && !StringUtils.isEmpty(mResponse.getAds().get(0).getClickurl()) && !canOpenDeeplink(mResponse.getAds().get(0).getDeeplink())) {

                            ((FFActivity) getActivity()).showToast("开始下载");

                            for (int i = 0; i < mResponse.getAds().get(0).getTrackers().size(); i++) {

                                if (mResponse.getAds().get(0).getTrackers().get(i).getType().equals("downstart")) {

                                    for (int j = 0; j < mResponse.getAds().get(0).getTrackers().get(i).getUrls().size(); j++) {
                                        String downstarturl = mResponse.getAds().get(0).getTrackers().get(i).getUrls().get(j);

                                        getHttps(downstarturl);

                                    }

                                    ((FFActivity) getActivity()).e("download---------------------------------------" + i);

                                }

                            }

                            if (StringUtils.isEmpty(mResponse.getAds().get(0).getClickurl())) {
                                ((FFActivity) getActivity()).showToast("出现错误，请与技术沟通");

                            }

                            // Downloads the click URL as an APK; downUrlFile fires the later
                            // trackers and starts the install.
                            downUrlFile(mResponse, mResponse.getAds().get(0).getClickurl());


                        } else if (!StringUtils.isEmpty(mResponse.getAds().get(0).getClickurl()) && StringUtils.isEmpty(mResponse.getAds().get(0).getDeeplink()) && mResponse.getAds().get(0).getDownload() == null) {

                            // Only the four bare down/up coordinate placeholders and the location
                            // placeholders are filled for the web page URL.
                            String clickurl = mResponse.getAds().get(0).getClickurl().replaceAll("__DOWN_X__", "" + (int) view.getX()).replaceAll("__DOWN_Y__", "" + (int) view.getY())
                                    .replaceAll("__UP_X__", "" + (int) view.getX()).replaceAll("__UP_Y__", "" + (int) view.getY())
                                    .replaceAll("\\{LATITUDE\\}", latitude)
                                    .replaceAll("\\{LONGITUDE\\}", longitude);

                            // AdsWebActivity receives the filled URL under the "URL" extra.
                            Intent intent = new Intent(getActivity(), AdsWebActivity.class);
                            intent.putExtra("URL", clickurl);

                            startActivity(intent);

                        }


                    } else if (mData.get(position).getType().equals("3")) {

                        // Non-ad type "3" items open the rich text screen, keyed by name and by
                        // the id as a string.
                        Intent intent = new Intent(getActivity(), RichTextActivity.class);
                        intent.putExtra("INFO_NAME", mData.get(position).getName());
                        intent.putExtra("INFO_ID", String.valueOf(mData.get(position).getId()));

                        startActivity(intent);

                    } else if (mData.get(position).getType().equals("4")) {
                        // Type "4" items open WebActivity with the same name and id extras. Type
                        // "1" rows have no row action besides the video player.
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INFO_NAME", mData.get(position).getName());
                        intent.putExtra("INFO_ID", String.valueOf(mData.get(position).getId()));
                        startActivity(intent);

                    }


                }
            });


            // The type string chooses which views get filled, matching the layout picked in
            // onCreateViewHolder.
            switch (mData.get(position).getType()) {

                case "1":
                    // The same url is given to the player as its source and to the image loader
                    // for the thumbnail.
                    holder.jzv_view.setUp(mData.get(position).getUrl(), mData.get(position).getName(), JzvdStd.SCREEN_NORMAL);
                    FFImageLoader.loadImage(context, holder.jzv_view.thumbImageView, mData.get(position).getUrl());
                    break;
                case "2":
                case "3":
                    // An empty name hides the title, as with an ad that has no text.
                    if (StringUtils.isEmpty(mData.get(position).getName())) {
                        holder.tv_title.setVisibility(View.GONE);
                    } else {
                        holder.tv_title.setText(mData.get(position).getName());
                    }
                    // The ad label appears only for items whose text is exactly "广告".
                    if (mData.get(position).getText().equals("广告")) {
                        holder.tv_ads.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_ads.setVisibility(View.GONE);
                    }
                    FFImageLoader.loadImage(context, holder.img_one, mData.get(position).getPic());
                    break;
                case "4":
                    holder.tv_title.setText(mData.get(position).getName());
                    break;
            }


        }


        /**
         * Maps the type strings "1" to "4" to the four layout constants; any other string returns
         * the position itself.
         */
        @Override
        public int getAdapterItemViewType(int position) {

            switch (mData.get(position).getType()) {

                case "1":
                    return TYPE_1_IMAGE;
                case "2":
                    return TYPE_2_IMAGE;
                case "3":
                    return TYPE_3_IMAGE;
                case "4":
                    return TYPE_4_IMAGE;

            }
            return position;
        }


        /**
         * Counts only data items; BaseRecyclerAdapter adds the custom load-more footer on top of
         * this count.
         */
        @Override
        public int getAdapterItemCount() {
            return mData.size();
        }


    }

    /**
     * Releasing videos when the fragment pauses stops playback that would otherwise continue off
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        JzvdStd.releaseAllVideos();
    }

    /**
     * Releases the player again on destroy, in case onPause did not run for a video that started
     * later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JzvdStd.releaseAllVideos();
    }
}
