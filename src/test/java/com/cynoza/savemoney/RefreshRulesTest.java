/*
 * Checks how Utils.calculateTime turns a "yyyy-MM-dd HH:mm:ss" time into relative text. Also
 * checks how the first tab of the main screen loads when the ad request fails or returns nothing,
 * when location and device id are not available, and when loading the next page fails once.
 */
package com.cynoza.savemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.framework.refresh.utils.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshRulesTest extends AppTestBase {

    /**
     * Formats a time this many seconds before now and passes it through calculateTime. Because the
     * clock moves, test values sit away from bucket edges, e.g. 65 s rather than 60 s.
     */
    private static String ago(long seconds) {
        Date then = new Date(System.currentTimeMillis() - seconds * 1000);
        return Utils.calculateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(then));
    }

    @Test
    public void timesShowHowLongAgoAndOlderOnesTheirDate() {
        // Worked buckets: 30 s gives 刚刚, 65 s gives 1 minute, 3605 s gives 1 hour, 86405 s gives 1
        // day, and 30 days less a minute is still 29 days. An old date such as 2020-07-03 00:00:00
        // comes back as its date part only, text that is not a date is returned unchanged, and
        // null gives null.
        assertEquals("刚刚", ago(30));
        assertEquals("1分钟前", ago(65));
        assertEquals("59分钟前", ago(59 * 60 + 30));
        assertEquals("1小时前", ago(3600 + 5));
        assertEquals("23小时前", ago(24 * 3600 - 60));
        assertEquals("1天前", ago(24 * 3600 + 5));
        assertEquals("29天前", ago(30L * 24 * 3600 - 60));
        assertEquals("2020-07-03", Utils.calculateTime("2020-07-03 00:00:00"));
        assertEquals("昨天", Utils.calculateTime("昨天"));
        assertNull(Utils.calculateTime(null));
    }

    @Test
    public void firstTabListLoadsWithoutTheAdRowWhenTheAdRequestFails() {
        // Each pass starts a fresh MainActivity, so the two ad kinds don't affect each other.
        for (String kind : new String[]{"error", "none"}) {
            server.useAd(kind);
            MainActivity main = MainScreenTest.startMain();
            RecyclerView list = MainScreenTest.tab(main, 0);
            // 11 items here against 12 when the ad loads, so the missing ad removes exactly one
            // row and the first row is content.
            assertEquals(11, list.getAdapter().getItemCount());
            assertEquals("二手物品巧利用", MainScreenTest.row(list, 0).tv_title.getText().toString());
            assertTrue(server.trackerCalls("show").isEmpty());
            MainScreenTest.row(list, 2).cl_view.performClick();
            // Clicking row 2 starts no activity.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void firstTabLoadsWithoutLocationOrPhoneRight() {
        noLocationOrDeviceId();
        RecyclerView list = MainScreenTest.tab(MainScreenTest.startMain(), 0);
        // 12 items means the ad row is present even without location, and its show tracker gets
        // empty lat and lon.
        assertEquals(12, list.getAdapter().getItemCount());
        waitFor(() -> server.trackerCalls("show").size() == 1);
        assertTrue(server.trackerCalls("show").get(0).endsWith("?lat=&lon="));
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
        RecyclerView list = MainScreenTest.tab(MainScreenTest.startMain(), 0);
        settle();
        // The next request to the category path fails. The scroll after it leaves the count at 12,
        // and the second scroll must fetch the same page again, giving 16.
        server.failNext("/ballq/info/getInfoByCategory");
        MainScreenTest.scrollToEnd(list);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        MainScreenTest.scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
    }
}
