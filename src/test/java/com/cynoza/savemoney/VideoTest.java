/*
 * Tests the list on the main screen's video tab and VSVideoFragment hosted alone. Each video row's
 * JzvdStd must get the server's video URL and its title. Pulling must refresh, with the footer
 * going from loading back to no-more. The comment count must open a CommentDialog for that row's
 * info id. The vertical pager must snap one page per item and start the player on the page it
 * stops at.
 */
package com.cynoza.savemoney;

import static com.cynoza.savemoney.MainScreenTest.footer;
import static com.cynoza.savemoney.MainScreenTest.pull;
import static com.cynoza.savemoney.MainScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.adapter.InfoViewHolder;
import com.cynoza.savemoney.fragment.VSVideoFragment;
import com.cynoza.savemoney.fragment.VideoFragment;
import com.cynoza.savemoney.widget.CommentDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class VideoTest extends AppTestBase {

    @Test
    public void videoListSetsUpEachPlayerRefreshesAndOpensComments() {
        MainActivity main = MainScreenTest.startMain();
        main.findViewById(R.id.tv_video).performClick();
        RecyclerView list = MainScreenTest.page(main, VideoFragment.class).getView().findViewById(R.id.rv_space);
        // Waits for 4 items; rows 0 to 2 are then checked as players with the titles in names.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        String[] names = {"理财小课堂", "省钱达人分享", "一分钟学会记账"};
        for (int i = 0; i < 3; i++) {
            JzvdStd player = row(list, i).jzv_view;
            assertEquals(server.root() + "/files/ad.mp4", player.jzDataSource.getCurrentUrl());
            assertEquals(names[i], player.jzDataSource.title);
        }
        assertEquals("没有更多了", footer(list));

        row(list, 0);
        // A 300-pixel pull starts a refresh. The footer shows loading at once and returns to
        // no-more, and the count stays 4, so the refresh replaces rows rather than adding them.
        pull(list, 300);
        assertEquals("加载中...", footer(list));
        waitFor(() -> footer(list).equals("没有更多了"));
        assertEquals(4, list.getAdapter().getItemCount());

        InfoViewHolder second = row(list, 1);
        assertEquals("0评论", second.tv_comment.getText().toString());
        second.tv_comment.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        // ReflectionHelpers reads the dialog's private infoId field, which must be "20" for the
        // second row.
        assertEquals("20", ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "infoId"));
    }

    @Test
    public void vsVideoPagesSnapAndStartThePageTheyStopOn() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VSVideoFragment fragment = new VSVideoFragment();
        // commitNow adds the fragment at once, and idling the looper then runs tasks it posted
        // while creating its view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = fragment.getView().findViewById(R.id.rv_space);
        // The list's fling listener is the PagerSnapHelper attached to it.
        assertTrue(pages.getOnFlingListener() instanceof PagerSnapHelper);
        assertEquals(8, pages.getAdapter().getItemCount());
        // The first page is as tall as the list, so one page fills the screen.
        assertEquals(pages.getHeight(), pages.getChildAt(0).getHeight());

        pages.smoothScrollToPosition(1);
        // Two seconds of looper time let the smooth scroll and the snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, pages.getScrollState());
        View page = pages.findViewHolderForAdapterPosition(1).itemView;
        // Top 0 means page 1 snapped exactly into place. Its js_view player must then be preparing
        // and be the current Jzvd.
        assertEquals(0, page.getTop());
        JzvdStd second = page.findViewById(R.id.js_view);
        assertEquals(Jzvd.STATE_PREPARING, second.state);
        assertEquals(second, Jzvd.CURRENT_JZVD);
        assertTrue(second.jzDataSource.getCurrentUrl().toString().startsWith("https://aweme.snssdk.com/"));
    }
}
