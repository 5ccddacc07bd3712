/*
 * Centered text row with 12 dp padding used as the list's load-more footer; setComplete switches
 * it between a loading text and a no-more-data text.
 */
package com.cynoza.savemoney.framework.refresh;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 列表底部的加载更多行
 */
public class XRefreshViewFooter extends AppCompatTextView {

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Starts in the loading state.
        setComplete(false);
    }

    public void setComplete(boolean complete) {
        setText(complete ? "没有更多了" : "加载中...");
    }
}
