/*
 * Tests the two article detail screens, RichTextActivity and WebActivity, opened by item id and
 * name as the list does. A logged-in user sees the article, its date and comment count, and assist
 * and collection toggles. The icons and assist count flip at once, persist on the server, and are
 * read back when the screen is reopened. Logged out, each toggle and the comment button start
 * LoginActivity instead and change nothing. The web screen also shows an FFProgress dialog that
 * closes on load or on error.
 */
package com.cynoza.savemoney;

import static com.cynoza.savemoney.Ui.icon;
import static com.cynoza.savemoney.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.activity.LoginActivity;
import com.cynoza.savemoney.activity.RichTextActivity;
import com.cynoza.savemoney.activity.WebActivity;
import com.cynoza.savemoney.framework.widget.FFProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends AppTestBase {

    /** Opens the detail as InfoFragment does for a row, once its article and comments have loaded. */
    static <T extends Activity> T open(Class<T> type, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("INFO_NAME", name);
        intent.putExtra("INFO_ID", id);
        T detail = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView comments = detail.findViewById(R.id.rv_comment);
        waitFor(() -> comments.getAdapter() != null);
        return detail;
    }

    /**
     * assist and collection choose between the true and false icons, and assists is the expected
     * text of tv_assist.
     */
    private static void assertState(Activity detail, boolean assist, boolean collection, String assists) {
        assertEquals(assist ? R.mipmap.assist_true : R.mipmap.assist_false, icon(detail, R.id.img_assist));
        assertEquals(collection ? R.mipmap.collection_true : R.mipmap.collection_false, icon(detail, R.id.img_collection));
        assertEquals(assists, text(detail, R.id.tv_assist));
    }

    private static void toggleBoth(Activity detail) {
        detail.findViewById(R.id.img_assist).performClick();
        detail.findViewById(R.id.img_collection).performClick();
    }

    @Test
    public void richTextShowsArticleSavesHistoryAndToggles() throws Exception {
        String otoken = loginSeedUser();
        RichTextActivity detail = open(RichTextActivity.class, "2", "记账入门指南");
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<body><p>记账入门指南：简短的正文内容。</p></body>"));
        assertEquals("2020-02-02 0评论 0", text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_comment) + " " + text(detail, R.id.tv_comm));
        // The seed user starts with article 2 assisted and not collected, with one assist counted.
        assertState(detail, true, false, "1");
        toggleBoth(detail);
        assertState(detail, false, true, "0");
        // The toggle requests must complete before the server is queried or the screen reopened;
        // otherwise the saved state could lag behind the clicks.
        settle();
        // The user's history field on the server reads "1" after this single viewing.
        assertEquals("1", standIn("/ballq/user/getUser", "otoken=" + otoken).getString("history"));

        // Opening again proves the toggled state came back from the server. A second toggle then
        // returns it to the start, so both directions are checked.
        RichTextActivity again = open(RichTextActivity.class, "2", "记账入门指南");
        assertState(again, false, true, "0");
        toggleBoth(again);
        assertState(again, true, false, "1");
        settle();
        assertState(open(RichTextActivity.class, "2", "记账入门指南"), true, false, "1");
    }

    @Test
    public void webLoadsArticleUrlWithProgressAndToggles() throws Exception {
        String otoken = loginSeedUser();
        WebActivity detail = open(WebActivity.class, "3", "如何制定月度预算");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof FFProgress && progress.isShowing());
        WebView web = detail.findViewById(R.id.webview);
        // WebActivity loads the article's page URL from the test server rather than HTML data.
        assertEquals(server.root() + "/page/3", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, server.root() + "/page/3");
        assertFalse(progress.isShowing());
        assertEquals("2020-03-03 0评论", text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_comment));
        assertState(detail, false, false, "0");
        toggleBoth(detail);
        assertState(detail, true, true, "1");
        settle();
        assertEquals("1", standIn("/ballq/user/getUser", "otoken=" + otoken).getString("history"));
        assertState(open(WebActivity.class, "3", "如何制定月度预算"), true, true, "1");
    }

    @Test
    public void loggedOutTogglesOpenLoginAndFailedPageClosesProgress() {
        assertLoggedOut(open(RichTextActivity.class, "2", "记账入门指南"), "1");
        WebActivity web = open(WebActivity.class, "3", "如何制定月度预算");
        assertLoggedOut(web, "0");
        WebView view = web.findViewById(R.id.webview);
        // An error callback for the page must close the progress dialog just as onPageFinished
        // does.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_FAILED", server.root() + "/page/3");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebViewClient().onReceivedSslError(view, null, null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
    }

    private static void assertLoggedOut(Activity detail, String assists) {
        assertState(detail, false, false, assists);
        for (int id : new int[]{R.id.img_assist, R.id.img_collection, R.id.tv_com_pop}) {
            detail.findViewById(id).performClick();
            // getNextStartedActivity removes each intent it returns, so every one of the three
            // clicks must start LoginActivity on its own.
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        assertState(detail, false, false, assists);
    }
}
