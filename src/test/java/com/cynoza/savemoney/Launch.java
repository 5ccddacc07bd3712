/*
 * Launches the app from the package's launcher intent and prints what appears, without asserting
 * anything. It waits for the splash ad image, then advances the main looper clock six seconds so
 * the splash starts its next activity, which is built as MainActivity. After waiting for the
 * category tabs and the first list's data, it lays the list out. It then prints the action bar
 * title, the tab texts, the visible text of every laid-out row and the count of "show" tracker
 * calls.
 */
package com.cynoza.savemoney;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.activity.MainActivity;
import com.cynoza.savemoney.activity.SplashActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command (not part of the test run): the app launched as a device would, from the
 * launcher intent with its permissions granted, against the stand-ins; prints what the main screen shows.
 */
public class Launch extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitFor(() -> splash.findViewById(R.id.img_ads).getVisibility() == View.VISIBLE);
        System.out.println("Splash: ad image shown, " + ((TextView) splash.findViewById(R.id.tv_tg)).getText());
        // idleFor moves the looper clock forward, running posted work that falls due within those
        // six seconds without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        RecyclerView list = main.findViewById(R.id.rv_space);
        // The adapter counts its load-more footer as an item, so a count above one means data rows
        // have arrived.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // A 20000-pixel-tall layout binds as many rows as fit, so the printout covers far more
        // than one screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        StringBuilder shown = new StringBuilder("Main screen, title " + main.getSupportActionBar().getTitle() + ", tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(' ').append(tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append("\n  row ").append(i).append(':');
            texts(list.getChildAt(i), shown);
        }
        System.out.println(shown);
        System.out.println("Stand-in tracker calls: show " + server.trackerCalls("show").size());
    }

    /**
     * Walks the view tree depth-first, appending in brackets the text of each visible TextView
     * whose text is non-empty, in child order.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
