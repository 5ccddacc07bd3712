/*
 * Dialog whose only content is a ProgressBar spinner; callers show and dismiss it.
 */
package com.cynoza.savemoney.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中的转圈对话框
 */
public class FFProgress extends Dialog {

    public FFProgress(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
