/*
 * Tests MainActivity's main screen against the test server, through static helpers that other
 * tests reuse. The helpers select a category tab and wait for its list. They reach rows by
 * scrolling them into view, read the load-more footer, and drive refresh and paging with finger
 * drags and long scrolls. The tests use them to check page switching, category tabs, paging and
 * refresh, row taps, recreation and an app-download ad row.
 */
package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynoza.savemoney.activity.AdsWebActivity;
import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.activity.RichTextActivity;
import com.cynoza.savemoney.activity.WebActivity;
import com.cynoza.savemoney.adapter.InfoViewHolder;
import com.cynoza.savemoney.adapter.TabAdapter;
import com.cynoza.savemoney.fragment.MainFragment;
import com.cynoza.savemoney.fragment.MeFragment;
import com.cynoza.savemoney.fragment.VideoFragment;
import com.cynoza.savemoney.framework.refresh.recyclerview.BaseRecyclerAdapter;
import com.cynoza.savemoney.widget.CommentDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {

    static MainActivity startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The page of MainActivity of that type. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the category tab i, once its first answer is shown. */
    static RecyclerView tab(MainActivity main, int i) {
        // The pager may have no adapter until the categories arrive, so this waits for one before
        // selecting the tab.
        ViewPager pager = main.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
        // The list is taken from the view of the fragment that TabAdapter.getItem returns for that
        // position.
        RecyclerView list = ((TabAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.rv_space);
        // The load-more footer is one of the adapter's items, so more than one item means the
        // first answer is shown.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    static InfoViewHolder row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout, and idling the main looper runs it. Without
        // that, findViewHolderForAdapterPosition would return null for a position that is not laid
        // out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (InfoViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static String footer(RecyclerView list) {
        return ((TextView) ((BaseRecyclerAdapter<?>) list.getAdapter()).getCustomLoadMoreView()).getText().toString();
    }

    /** A finger drag on the list's XRefreshView: down, move by dy, up. */
    static void pull(RecyclerView list, int dy) {
        // The refresh view is the list's direct parent. All three events go to it at x 100, 50 ms
        // apart, so dy is the drag distance in pixels.
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    static void scrollToEnd(RecyclerView list) {
        // Fetching row 0 first gives the list a layout. 100000 pixels is far past the content, so
        // the last row comes into view and loading more can begin.
        row(list, 0);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainShowsThreePagesAndTheButtonsSwitchThem() {
        MainActivity main = startMain();
        assertEquals("天天省好多", main.getSupportActionBar().getTitle().toString());
        ViewPager pages = main.findViewById(R.id.vp_main);
        int[] buttons = {R.id.tv_video, R.id.tv_me, R.id.tv_main};
        Class<?>[] shown = {VideoFragment.class, MeFragment.class, MainFragment.class};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The buttons go video, me, main and the expected pages are 1, 2 and 0, so the pager
            // holds main, video and me in that order.
            assertEquals((i + 1) % 3, pages.getCurrentItem());
            Fragment current = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Exactly one of the three pages may report its menu visible, and that one is
                // taken as the current page.
                if (f.isMenuVisible() && (f instanceof MainFragment || f instanceof VideoFragment || f instanceof MeFragment)) {
                    assertNull(current);
                    current = f;
                }
            }
            assertEquals(shown[i], current.getClass());
        }
    }

    @Test
    public void categoriesBecomeTabsEachWithItsOwnList() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("推荐 生活 理财", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        RecyclerView finance = tab(main, 2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The four items are a video ad row, two articles and the footer. The short answer makes
        // the footer read 没有更多了.
        assertEquals(4, finance.getAdapter().getItemCount());
        assertEquals(server.root() + "/files/ad.mp4", row(finance, 0).jzv_view.jzDataSource.getCurrentUrl());
        assertEquals("定期存款怎么选", row(finance, 1).tv_title.getText().toString());
        assertEquals("基金入门", row(finance, 2).tv_title.getText().toString());
        assertEquals("没有更多了", footer(finance));
    }

    @Test
    public void firstTabPagesByTenRefreshesOnPullAndEndsOnAShortPage() throws Exception {
        RecyclerView list = tab(startMain(), 0);
        waitFor(() -> server.trackerCalls("show").size() == 1);
        // The setup's device location of 31.2, 121.5 is expected in the URL as whole numbers.
        assertTrue(server.trackerCalls("show").get(0).contains("lat=31&lon=121"));
        // The 12 items are one ad row, ten articles and the footer at position 11.
        assertEquals(12, list.getAdapter().getItemCount());
        InfoViewHolder ad = row(list, 0), type4 = row(list, 1), type3 = row(list, 2), type2 = row(list, 3);
        assertEquals("省钱理财好帮手", ad.tv_title.getText().toString());
        assertEquals(View.VISIBLE, ad.tv_ads.getVisibility());
        assertEquals("二手物品巧利用", type4.tv_title.getText().toString());
        // The type 4 row has no img_one view. Type 3 places its image above the title and type 2
        // below it.
        assertNull(type4.img_one);
        assertEquals("0赞 0评论 2020-12-12", type4.tv_read.getText() + " " + type4.tv_comment.getText() + " " + type4.tv_time.getText());
        assertEquals(View.GONE, type3.tv_ads.getVisibility());
        assertTrue(type3.img_one.getTop() < type3.tv_title.getTop());
        assertTrue(type2.tv_title.getTop() < type2.img_one.getTop());
        assertEquals(((BaseRecyclerAdapter<?>) list.getAdapter()).getCustomLoadMoreView(), row(list, 11).itemView);
        assertEquals("加载中...", footer(list));

        // The loop runs the whole cycle twice, to show that a refresh restarts paging from the
        // first page.
        for (int round = 0; round < 2; round++) {
            scrollToEnd(list);
            // The second page brings four more articles, 16 items in all. A page shorter than ten
            // ends paging, so the next scroll adds nothing.
            waitFor(() -> list.getAdapter().getItemCount() == 16);
            assertEquals("每天存下十元的方法", row(list, 14).tv_title.getText().toString());
            assertEquals("没有更多了", footer(list));
            scrollToEnd(list);
            settle();
            assertEquals(16, list.getAdapter().getItemCount());

            row(list, 0);
            // A 20-pixel drag is too short to refresh and leaves the footer as it was. A 300-pixel
            // drag starts a refresh that resets the list to the first page of 12 items.
            pull(list, 20);
            assertEquals("没有更多了", footer(list));
            pull(list, 300);
            assertEquals("加载中...", footer(list));
            waitFor(() -> list.getAdapter().getItemCount() == 12);
            assertEquals("二手物品巧利用", row(list, 1).tv_title.getText().toString());
        }
    }

    @Test
    public void rowTapsOpenTheArticleTheAdOrTheComments() {
        MainActivity main = startMain();
        RecyclerView list = tab(main, 0);
        row(list, 2).cl_view.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(RichTextActivity.class.getName(), article.getComponent().getClassName());
        // Row 2 is a rich-text article and row 1 a web article. Each opens its own detail activity
        // with the item's id and name.
        assertEquals("11 水电费节省妙招", article.getStringExtra("INFO_ID") + " " + article.getStringExtra("INFO_NAME"));
        row(list, 1).cl_view.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("12 二手物品巧利用", web.getStringExtra("INFO_ID") + " " + web.getStringExtra("INFO_NAME"));

        row(list, 0).cl_view.performClick();
        Intent landing = shadowOf(main).getNextStartedActivity();
        assertEquals(AdsWebActivity.class.getName(), landing.getComponent().getClassName());
        // The ad's landing URL is expected to carry the touch coordinates in its query, followed
        // by a click tracker call that includes the location.
        assertTrue(landing.getStringExtra("URL").startsWith(server.root() + "/landing?dx="));
        waitFor(() -> server.trackerCalls("click").size() == 1);
        assertTrue(server.trackerCalls("click").get(0).contains("lat=31&lon=121"));

        row(list, 1).tv_comment.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // infoId is private, so ReflectionHelpers reads it to confirm the dialog belongs to the
        // tapped row's item.
        assertEquals("12", ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "infoId"));
    }

    @Test
    public void recreatedMainBringsBackItsTabsAndTheirLists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), 2);
        MainActivity again = controller.recreate().get();
        FragmentManager fm = again.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages in this format, which locates the finance page the
        // recreated activity restored.
        String financeTag = "android:switcher:" + R.id.pager + ":2";
        waitFor(() -> fm.findFragmentByTag(financeTag) != null && fm.findFragmentByTag(financeTag).getView() != null);
        RecyclerView finance = fm.findFragmentByTag(financeTag).getView().findViewById(R.id.rv_space);
        waitFor(() -> finance.getAdapter().getItemCount() == 4);
        assertEquals("定期存款怎么选", row(finance, 1).tv_title.getText().toString());
    }

    @Test
    public void appAdRowDownloadsAndInstallsOnceTheInstallRightIsGiven() throws Exception {
        server.useAd("app");
        MainActivity main = startMain();
        RecyclerView list = tab(main, 0);
        // SplashTest.addApkInstaller returns the Uri that the install intent is expected to carry
        // at the end.
        Uri apkUri = SplashTest.addApkInstaller(app.getPackageManager());
        row(list, 0).cl_view.performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.trackerCalls("installstart").size() == 1);
        settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The base setup denies the install right, so after the download the app is expected to
        // open the unknown-sources settings screen.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the right and returning RESULT_OK from that screen is expected to start the
        // install of the downloaded file.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(apkUri, shadowOf(main).getNextStartedActivity().getData());
    }
}
