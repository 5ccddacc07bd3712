/*
 * Splits screen setup into four abstract hooks, so each subclass supplies only its layout id, view
 * lookups, listeners and startup work.
 */
package com.cynoza.savemoney.framework.base;

import android.os.Bundle;

/**
 * 页面模板：设置布局后依次调用 findView、setListener、afterCreate
 */
public abstract class FFBaseActivity extends FFActivity {

    public abstract int getContentViewId();

    public abstract void findView();

    public abstract void setListener();

    public abstract void afterCreate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, or findViewById calls there find nothing.
        setContentView(getContentViewId());
        findView();
        setListener();
        afterCreate();
    }
}
