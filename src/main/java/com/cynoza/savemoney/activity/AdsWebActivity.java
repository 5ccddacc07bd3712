/*
 * Shows an ad landing page from intent extras in a WebView and sends tracking requests around it.
 * setListener reads the extras and shows a progress dialog, then addWebUrl configures and loads
 * the page, and the WebViewClient dismisses the dialog when the page finishes, fails or hits an
 * SSL error. afterCreate adds a touch listener that sends one click report with the touch
 * coordinates filled into the TYPE_URL template. On each navigation attempt the page makes, the
 * activity checks whether the DEEPLINK extra resolves to an installed activity, opens it if so,
 * and requests the DP_SU or DP_ER URL list to match.
 */
package com.cynoza.savemoney.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.config.BaseActivity;
import com.cynoza.savemoney.framework.base.FFApplication;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.framework.widget.FFProgress;

import java.util.ArrayList;
import java.util.List;

public class AdsWebActivity extends BaseActivity {
    private WebView webView;
    private FFProgress myProgressDialog;
    private String url;
    /**
     * Click-report URL template whose __DOWN_X__, __DOWN_Y__, __UP_X__ and __UP_Y__ placeholders
     * are filled on the first touch; null or empty disables the report.
     */
    private String TYPE_URL;
    /**
     * URLs requested when the deeplink opens (dp_su) or cannot be resolved (dp_er); either is null
     * when its extra is absent, which the loops check.
     */
    private ArrayList<String> dp_su;
    private ArrayList<String> dp_er;
    /**
     * Starts at 1 and becomes 2 on the first reported touch, so the check touchCount <= 1 lets
     * exactly one click report through.
     */
    private int touchCount = 1;
    String webUrl;
    String deeplink;

    @Override
    public int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    public void findView() {
        webView = findViewById(R.id.webview);
    }

    @Override
    public void setListener() {
        myProgressDialog = new FFProgress(this);
        url = getIntent().getStringExtra("URL");
        TYPE_URL = getIntent().getStringExtra("TYPE_URL");
        dp_er = getIntent().getStringArrayListExtra("DP_ER");
        dp_su = getIntent().getStringArrayListExtra("DP_SU");
        deeplink = getIntent().getStringExtra("DEEPLINK");
        setNoTitle();
        //传递过来页面的url
        webUrl = url;
        myProgressDialog.show();
        addWebUrl();
        e("---1------" + TYPE_URL);
        e("---2------" + deeplink);
        e("---3------" + url);
    }

    @Override
    public void afterCreate() {
        // 首次触摸时把坐标填入上报链接并请求一次
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                e("点击------------------------" + TYPE_URL);
                if (touchCount <= 1) {
                    if (!StringUtils.isEmpty(TYPE_URL)) {
                        touchCount += 1;
                        // Down and up placeholders both take this one event's values, e.g. a touch
                        // at (120.5, 300.0) writes "120.5" into both X slots and "300.0" into both
                        // Y slots; the placeholder names hold no regex metacharacters, so
                        // replaceAll matches them literally.
                        String URL = TYPE_URL.replaceAll("__DOWN_X__", event.getX() + "");
                        URL = URL.replaceAll("__DOWN_Y__", event.getY() + "");
                        URL = URL.replaceAll("__UP_X__", event.getX() + "");
                        URL = URL.replaceAll("__UP_Y__", event.getY() + "");
                        get(URL, null, String.class, new FFNetWorkCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public boolean onFail(String s) {
                                return false;
                            }
                        });
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // clicks normally.
                return false;
            }
        });
    }

    public void addWebUrl() {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(webUrl);
        e(webUrl);
        webView.setWebViewClient(new WebViewClient() {
            // Runs for every navigation the page attempts, so the deeplink launch and its reports
            // can happen more than once; returning false still lets the WebView load the requested
            // url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                e("----------");
                if (canOpenDeeplink(deeplink)) {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);

                    if (dp_su != null) {
                        for (int i = 0; i < dp_su.size(); i++) {
                            getHttps(dp_su.get(i));
                        }
                    }
                } else {
                    if (dp_er != null) {
                        for (int i = 0; i < dp_er.size(); i++) {
                            getHttps(dp_er.get(i));
                        }
                    }
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    handler.cancel();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                myProgressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myProgressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                myProgressDialog.dismiss();
            }
        });
    }

    /**
     * Sends a GET to one tracking URL and ignores the response; the request is started on the UI
     * thread through FFApplication.runOnUiThread whatever thread calls this.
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
     * Builds an ACTION_VIEW intent from the deeplink and returns true when at least one activity
     * with a default category matches; null input, no match or any exception from parsing or the
     * query gives false.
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


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WebView timers are shared across the process, so they are resumed before this view is
        // destroyed.
        webView.resumeTimers();
        webView.destroy();
    }
}
