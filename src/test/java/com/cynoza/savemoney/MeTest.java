/*
 * Drives the "me" tab of MainActivity under Robolectric. openMe starts the main screen, clicks
 * tv_me, checks that the pager moved to page 2, and returns the MeFragment's view; it also keeps
 * the activity in main so tests can read what it started. assertUser waits for the name line and
 * then checks the logged-in layout, the phone, the id and the four counters. The tests cover
 * logging in from the logged-out prompt, a seeded user who shows at once, and destroying
 * MainActivity, which must remove its "LOGIN_UPDATA" receiver.
 */
package com.cynoza.savemoney;

import static com.cynoza.savemoney.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cynoza.savemoney.activity.FullScreenVideoActivity;
import com.cynoza.savemoney.activity.LoginActivity;
import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTestBase {

    /**
     * Set only by openMe, so any test that reads shadowOf(main) must call openMe first.
     */
    private MainActivity main;

    private View openMe() {
        main = MainScreenTest.startMain();
        main.findViewById(R.id.tv_me).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        return MainScreenTest.page(main, MeFragment.class).getView();
    }

    private static void assertUser(View me) {
        // Only the name is polled for. The fields checked after it must already be filled by the
        // time the name shows.
        waitFor(() -> text(me, R.id.tv_originality).equals("姓名:测试用户"));
        assertEquals(View.GONE, me.findViewById(R.id.cl_register).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.cl_login).getVisibility());
        assertEquals("手机号:13800000000", text(me, R.id.tv_score));
        assertEquals("id:1", text(me, R.id.tv_id));
        // The four counters are joined with spaces so one assert covers them all: 2 assists, 3
        // comments, 0 collections and 0 history.
        assertEquals("2 3 0 0", text(me, R.id.tv_assist) + " " + text(me, R.id.tv_comment) + " "
                + text(me, R.id.tv_collection) + " " + text(me, R.id.tv_history));
    }

    @Test
    public void loggedOutPromptLoginUpdatesItAndEntriesOpen() {
        View me = openMe();
        assertEquals(View.VISIBLE, me.findViewById(R.id.cl_register).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.cl_login).getVisibility());
        me.findViewById(R.id.tv_register).performClick();
        // getNextStartedActivity pops the latest start recorded on the activity's shadow, here the
        // one from the register click.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login runs in a separate activity built from the captured intent. assertUser on the
        // old me view then checks that the fragment picks up the login without being reopened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.ed_phone)).setText("13800000000");
        ((TextView) login.findViewById(R.id.ed_mima)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        assertUser(me);

        me.findViewById(R.id.cl_jili).performClick();
        assertEquals(FullScreenVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.cl_ads).performClick();
        // With no full-screen video ad cached, cl_ads only shows this toast.
        assertEquals("暂无可用全屏视频广告，请等待缓存加载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInShowsUserAtOnce() throws Exception {
        // The user is logged in before openMe, so the fragment must show them on its first layout.
        loginSeedUser();
        assertUser(openMe());
    }

    @Test
    public void closingMainLetsGoOfTheLoginReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tv_me).performClick();
        // Idling the main looper runs posted tasks, so the receiver is registered before
        // hasReceiverForIntent is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("LOGIN_UPDATA")));
        // destroy drives the activity through onDestroy. The receiver must be gone after that.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("LOGIN_UPDATA")));
    }
}
