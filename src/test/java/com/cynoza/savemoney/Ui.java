/*
 * Helpers that read the screen. text returns a TextView's text as a String, and icon returns the
 * resource id the ImageView's drawable was created from, read through Robolectric's shadow. The
 * Activity overloads search the window's decor view.
 */
package com.cynoza.savemoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Reading the screen. */
final class Ui {
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int icon(Activity activity, int id) {
        return icon(activity.getWindow().getDecorView(), id);
    }
}
