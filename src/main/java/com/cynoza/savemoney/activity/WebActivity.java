/*
 * Shows one info item in a WebView along with its stats, the current user's collect and like
 * state, and a list of comments. It reads the item id and title from the launching Intent and
 * shows a progress dialog. It then posts a history record, fetches the item details, loads the
 * returned URL and requests its comments. The fields u_collect and u_assist start from the server
 * response, and the click handlers flip them locally. A like click also changes the counter text
 * by one, and each toggle sends the item id and login token to the server. Signed-out users are
 * sent to LoginActivity, except on the img_comm icon, where a click does nothing.
 */
package com.cynoza.savemoney.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.adapter.CommentAdapter;
import com.cynoza.savemoney.config.BaseActivity;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.refresh.utils.Utils;
import com.cynoza.savemoney.framework.utils.PreUtils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.framework.widget.FFProgress;
import com.cynoza.savemoney.model.CommentModel;
import com.cynoza.savemoney.model.InfoModel;
import com.cynoza.savemoney.widget.CommentDialog;
import com.cynoza.savemoney.widget.Comment_ET;
import com.cynoza.savemoney.widget.LinearLayouDecoration;

import java.util.List;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ImageView img_collection,img_assist,img_comm;
    private TextView tv_assist, tv_comm, tv_read, tv_comment, tv_time,tv_com_pop;
    private String id, name;
    private boolean u_collect, u_assist;
    private RecyclerView rv_comment;
    private FFProgress myProgressDialog;

    public int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    public void findView() {
        webView = findViewById(R.id.webview);
        img_collection = findViewById(R.id.img_collection);
        img_assist = findViewById(R.id.img_assist);
        tv_assist = findViewById(R.id.tv_assist);
        tv_comm = findViewById(R.id.tv_comm);
        tv_read = findViewById(R.id.tv_read);
        tv_comment = findViewById(R.id.tv_comment);
        tv_time = findViewById(R.id.tv_time);
        rv_comment = findViewById(R.id.rv_comment);
        tv_com_pop=findViewById(R.id.tv_com_pop);
        img_comm=findViewById(R.id.img_comm);
    }

    @Override
    public void setListener() {
        myProgressDialog = new FFProgress(WebActivity.this);
        // The id comes from the "INFO_ID" extra and is null if the extra is missing; afterCreate
        // and every later request rely on it being set here first.
        id = getIntent().getStringExtra("INFO_ID");
        this.setTitle(name = getIntent().getStringExtra("INFO_NAME"));
        // The dialog is dismissed only by the WebViewClient callbacks installed in addWebUrl.
        myProgressDialog.show();
    }

    @Override
    public void afterCreate() {
        // An empty "otoken" preference means the user is not logged in, so no history entry is
        // posted.
        String token = PreUtils.getString("otoken", "");
        if (!StringUtils.isEmpty(token))
            saveHistory(token);

        // Extra arguments are key/value pairs, here id and otoken; for a signed-out user the token
        // is sent as an empty string.
        post(Url.getInfoById, null, InfoModel.class, new FFNetWorkCallBack<InfoModel>() {
            @Override
            public void onSuccess(InfoModel data) {
                InfoModel.DataBean.ResultBean result = data.getData().getResult();
                tv_time.setText(Utils.calculateTime(result.getCreateTime()));
                tv_read.setText(result.getAssist() + "阅读");
                tv_comment.setText(result.getComment() + "评论");
                // The server state is copied into fields so the click handlers below can toggle
                // from it.
                u_collect = result.isU_collect();
                u_assist = result.isU_assist();
                if (result.isU_collect()) {
                    img_collection.setImageResource(R.mipmap.collection_true);
                } else {
                    img_collection.setImageResource(R.mipmap.collection_false);
                }
                if (result.isU_assist()) {
                    img_assist.setImageResource(R.mipmap.assist_true);
                } else {
                    img_assist.setImageResource(R.mipmap.assist_false);
                }
                // This text must stay a plain integer, because the like handler parses it with
                // Integer.parseInt to adjust the count.
                tv_assist.setText(String.valueOf(result.getAssist()));
                tv_comm.setText(String.valueOf(result.getComment()));
                addWebUrl(result.getUrl());
                // Comments are requested only after the details succeed.
                setComment(id);
            }

            @Override
            public boolean onFail(InfoModel data) {
                return false;
            }
        }, "id", id, "otoken", PreUtils.getString("otoken", ""));

        // Listeners are attached at once, before the details arrive, so until then both flags are
        // still false.
        setUserCollectionAndAssist();
    }

    public void addWebUrl(String url) {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(url);
        e(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity instead of handing it to another app.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate cannot be verified
                if (handler != null) {
                    // cancel() stops the load of a page whose certificate failed.
                    handler.cancel();
                }
                // setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version check.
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

    public void setUserCollectionAndAssist() {
        img_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = PreUtils.getString("otoken", "");
                if (!StringUtils.isEmpty(token)) {
                    // The icon is flipped locally right away, and the request that follows carries
                    // only infoId and userId, not the new state.
                    if (u_collect) {
                        u_collect = false;
                        img_collection.setImageResource(R.mipmap.collection_false);
                    } else {
                        u_collect = true;
                        img_collection.setImageResource(R.mipmap.collection_true);
                    }
                    postUrl(Url.saveCollection, token);
                } else {
                    Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        img_assist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = PreUtils.getString("otoken", "");
                if (!StringUtils.isEmpty(token)) {
                    int count;
                    if (u_assist) {
                        u_assist = false;
                        // The new count comes from the displayed number, for example "12" becomes
                        // 11 when un-liking and 13 when liking.
                        count = Integer.parseInt(tv_assist.getText().toString()) - 1;
                        img_assist.setImageResource(R.mipmap.assist_false);
                    } else {
                        u_assist = true;
                        count = Integer.parseInt(tv_assist.getText().toString()) + 1;
                        img_assist.setImageResource(R.mipmap.assist_true);
                    }
                    tv_assist.setText(String.valueOf(count));
                    postUrl(Url.saveAssist, token);
                } else {
                    Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        img_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no login redirect here; a signed-out click does nothing.
                if (!StringUtils.isEmpty(PreUtils.getString("otoken", ""))){
                    CommentDialog commentDialog=new CommentDialog(WebActivity.this,id);
                    commentDialog.show();
                }
            }
        });
        tv_com_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(PreUtils.getString("otoken", ""))){
                    Comment_ET com_et=new Comment_ET(WebActivity.this,id);
                    com_et.show();
                }else{
                    Intent  intent = new Intent(WebActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The login token is sent as the "userId" value, and the response is ignored.
     */
    private void postUrl(String url, String token) {
        post(url, null, String.class, new FFNetWorkCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public boolean onFail(String data) {
                return false;
            }
        }, "infoId", id, "userId", token);
    }

    public void saveHistory(String token) {
        post(Url.saveHistory, null, String.class, new FFNetWorkCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public boolean onFail(String data) {
                return false;
            }
        }, "infoId", id, "userId", token);
    }

    public void setComment(String infoId) {
        // The layout manager and divider are added on each call; this runs once per successful
        // details response.
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        rv_comment.addItemDecoration(new LinearLayouDecoration(this, 2, R.dimen.line_rv, R.color.transparent));
        rv_comment.setNestedScrollingEnabled(false);
        post(Url.getCommentByInfo, null, CommentModel.class, new FFNetWorkCallBack<CommentModel>() {
            @Override
            public void onSuccess(CommentModel data) {
                List<CommentModel.DataBean.ResultBean>list=data.getData().getResult();
                setCommentAdapter(list);
            }

            @Override
            public boolean onFail(CommentModel data) {
                return false;
            }
        }, "infoId", infoId, "page", "1", "row", "50");
    }

    public void setCommentAdapter(List<CommentModel.DataBean.ResultBean>list){
        CommentAdapter adapter=new CommentAdapter(WebActivity.this,list);
        rv_comment.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resumeTimers acts on all WebViews in the process, not just this one.
        webView.resumeTimers();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any JzvdStd video players when the activity is paused.
        JzvdStd.releaseAllVideos();
    }
}
