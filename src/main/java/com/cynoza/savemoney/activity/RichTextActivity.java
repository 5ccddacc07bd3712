/*
 * Shows one article whose id and title arrive as the INFO_ID and INFO_NAME intent extras.
 * afterCreate fetches the article, fills in the time, counts and collect/assist icons, and loads
 * its HTML body into the WebView; that success callback also starts the comment list fetch.
 * Collecting, assisting, writing a comment and recording history each need the otoken from
 * preferences, and the click handlers send the user to LoginActivity when it is empty. The
 * u_collect and u_assist flags mirror the icons and are flipped locally before each save request.
 */
package com.cynoza.savemoney.activity;

import android.content.Intent;
import android.view.View;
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
import com.cynoza.savemoney.model.CommentModel;
import com.cynoza.savemoney.model.InfoModel;
import com.cynoza.savemoney.widget.CommentDialog;
import com.cynoza.savemoney.widget.Comment_ET;
import com.cynoza.savemoney.widget.LinearLayouDecoration;

import java.util.List;

public class RichTextActivity extends BaseActivity {
    private WebView webView;
    private TextView tv_read, tv_comment, tv_time, tv_assist, tv_comm, tv_com_pop;
    private ImageView img_collection, img_assist, img_comm;
    /**
     * Whether the current user has collected or assisted this article; seeded from the article
     * response and flipped by the icon clicks, and false until that response arrives.
     */
    private boolean u_collect, u_assist;
    private RecyclerView rv_comment;
    /**
     * Article id and title from the launching intent; id is sent with every request on this
     * screen.
     */
    private String id, name;

    @Override
    public void findView() {
        webView = findViewById(R.id.webview);
        tv_read = findViewById(R.id.tv_read);
        tv_comment = findViewById(R.id.tv_comment);
        tv_time = findViewById(R.id.tv_time);
        img_collection = findViewById(R.id.img_collection);
        img_assist = findViewById(R.id.img_assist);
        tv_assist = findViewById(R.id.tv_assist);
        tv_comm = findViewById(R.id.tv_comm);
        rv_comment = findViewById(R.id.rv_comment);
        tv_com_pop = findViewById(R.id.tv_com_pop);
        img_comm = findViewById(R.id.img_comm);
        id = this.getIntent().getStringExtra("INFO_ID");
        name = this.getIntent().getStringExtra("INFO_NAME");
    }

    @Override
    public void setListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads clicked links inside this WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        //设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);  //将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小
        // 启用支持javascript
        settings.setJavaScriptEnabled(true);
        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //关闭 DOM storage API 功能
        settings.setDomStorageEnabled(false);
        //不支持缩放
        settings.setSupportZoom(false);
        //隐藏缩放按钮
        settings.setBuiltInZoomControls(false);
        // This client replaces the one set above, so its overrides are the ones in effect; both
        // keep navigation inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void afterCreate() {
        // The title comes from the intent extra, so it shows before the article request returns.
        setTitle(name);
        // Passes the stored otoken, or an empty string when signed out, so the response can report
        // this user's collect and assist state.
        post(Url.getInfoById, null, InfoModel.class, new FFNetWorkCallBack<InfoModel>() {
            @Override
            public void onSuccess(InfoModel infoModel) {
                InfoModel.DataBean.ResultBean resultBean = infoModel.getData().getResult();
                tv_time.setText(Utils.calculateTime(resultBean.getCreateTime()));
                tv_read.setText(resultBean.getAssist() + "阅读");
                tv_comment.setText(resultBean.getComment() + "评论");
                u_collect = resultBean.isU_collect();
                u_assist = resultBean.isU_assist();
                // Icons are chosen from the server's flags so they match u_collect and u_assist,
                // which the click handlers later toggle.
                if (resultBean.isU_collect()) {
                    img_collection.setImageResource(R.mipmap.collection_true);
                } else {
                    img_collection.setImageResource(R.mipmap.collection_false);
                }
                if (resultBean.isU_assist()) {
                    img_assist.setImageResource(R.mipmap.assist_true);
                } else {
                    img_assist.setImageResource(R.mipmap.assist_false);
                }
                // Comments are fetched only once the article itself has loaded.
                setComment(id);
                // tv_assist holds a bare number because the assist click handler parses it back
                // with Integer.parseInt.
                tv_assist.setText(String.valueOf(resultBean.getAssist()));
                tv_comm.setText(String.valueOf(resultBean.getComment()));
                // Wraps the body in a page template and loads it as a string with a null base URL,
                // so nothing is fetched for the page itself.
                webView.loadDataWithBaseURL(null, getHtmlData(resultBean.getText()), "text/html", "utf-8", null);
            }

            @Override
            public boolean onFail(InfoModel failure) {
                return false;
            }
        }, "id", id, "otoken", PreUtils.getString("otoken", ""));
        // History is recorded only for a signed-in user, and the request runs alongside the
        // article request rather than after it.
        String token = PreUtils.getString("otoken", "");
        if (!StringUtils.isEmpty(token)) {
            saveHistory(token);
        }
        // Click handlers are attached right away, before the article response has set the flags.
        setUserCollectionAndAssist();
    }

    public void setUserCollectionAndAssist() {
        img_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at each click, so signing in through LoginActivity takes
                // effect when this screen is shown again.
                String token = PreUtils.getString("otoken", "");
                if (!StringUtils.isEmpty(token)) {
                    // Collecting flips only the flag and icon, with no count shown for it; the
                    // same save request is sent in both directions.
                    if (u_collect) {
                        u_collect = false;
                        img_collection.setImageResource(R.mipmap.collection_false);
                    } else {
                        u_collect = true;
                        img_collection.setImageResource(R.mipmap.collection_true);
                    }
                    postUrl(Url.saveCollection, token);
                } else {
                    Intent intent = new Intent(RichTextActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        img_assist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = PreUtils.getString("otoken", "");
                if (!StringUtils.isEmpty(token)) {
                    int count = 0;
                    if (u_assist) {
                        u_assist = false;
                        // The count is adjusted from the displayed number, e.g. 12 shown and not
                        // yet assisted becomes 13, while unassisting at 12 gives 11.
                        count = (Integer.parseInt(tv_assist.getText().toString())) - 1;
                        img_assist.setImageResource(R.mipmap.assist_false);
                    } else {
                        u_assist = true;
                        count = (Integer.parseInt(tv_assist.getText().toString())) + 1;
                        img_assist.setImageResource(R.mipmap.assist_true);
                    }
                    tv_assist.setText(String.valueOf(count));
                    postUrl(Url.saveAssist, token);
                } else {
                    Intent intent = new Intent(RichTextActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        img_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing comments in this dialog needs no sign-in, unlike writing one below.
                CommentDialog commentDialog = new CommentDialog(RichTextActivity.this, id);
                commentDialog.show();
            }
        });
        tv_com_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = PreUtils.getString("otoken", "");
                if (!StringUtils.isEmpty(token)) {
                    Comment_ET commentDialog = new Comment_ET(RichTextActivity.this, id);
                    commentDialog.show();
                } else {
                    Intent intent=new Intent(RichTextActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends infoId and passes the otoken under the name userId; the reply is not used.
     */
    private void postUrl(String url, String userId) {
        post(url, null, String.class, new FFNetWorkCallBack<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public boolean onFail(String failure) {
                return false;
            }
        }, "infoId", id, "userId", userId);
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta fits the page to the device width with zooming off, the referrer meta
        // stops image requests from carrying a referrer, and the style caps images at the screen
        // width while keeping their proportions.
        String head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <meta name=\"referrer\" content=\"no-referrer\" /> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String foot = "</body></html>";
        return head + bodyHTML + foot;
    }

    public void saveHistory(String otoken) {
        // Records that the signed-in user opened this article; like postUrl, it passes the token
        // as userId and ignores the reply.
        post(Url.saveHistory, null, String.class, new FFNetWorkCallBack<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public boolean onFail(String failure) {
                return false;
            }
        }, "infoId", id, "userId", otoken);
    }

    public void setComment(String infoId) {
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        rv_comment.addItemDecoration(new LinearLayouDecoration(this,
                2,
                R.dimen.line_rv,
                R.color.transparent));
        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        rv_comment.setNestedScrollingEnabled(false);
        // Requests only the first page with up to 50 rows, so comments beyond that are not shown.
        post(Url.getCommentByInfo, null, CommentModel.class, new FFNetWorkCallBack<CommentModel>() {
            @Override
            public void onSuccess(CommentModel commentModel) {
                List<CommentModel.DataBean.ResultBean> result = commentModel.getData().getResult();
                setCommentAdapter(result);
            }

            @Override
            public boolean onFail(CommentModel failure) {
                return false;
            }
        }, "infoId", infoId, "page", "1", "row", "50");

    }

    public void setCommentAdapter(List<CommentModel.DataBean.ResultBean> item) {
        // A new adapter is built from the returned list and replaces any previous one each time
        // the list arrives.
        CommentAdapter adapter = new CommentAdapter(this, item);
        rv_comment.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases any players from the Jzvd video library when the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_imagetext;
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
