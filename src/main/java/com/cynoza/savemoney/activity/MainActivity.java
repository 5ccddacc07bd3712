/*
 * Wires three click targets to pages 0, 1 and 2 of a ViewPager whose pages come from
 * MainFragmentAdapter.
 */
package com.cynoza.savemoney.activity;

import androidx.viewpager.widget.ViewPager;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.adapter.MainFragmentAdapter;
import com.cynoza.savemoney.config.BaseActivity;

/**
 * 首页：首页、视频、我的 三页，底部按钮切换
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in findView; the click handlers and afterCreate both use it, so findView must run before
     * either.
     */
    private ViewPager vp_main;

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void findView() {
        vp_main = findViewById(R.id.vp_main);
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_main).setOnClickListener(v -> vp_main.setCurrentItem(0));
        findViewById(R.id.tv_video).setOnClickListener(v -> vp_main.setCurrentItem(1));
        findViewById(R.id.tv_me).setOnClickListener(v -> vp_main.setCurrentItem(2));
    }

    @Override
    public void afterCreate() {
        // A limit of 2 keeps pages on both sides alive, so all three pages stay created whichever
        // one is shown.
        vp_main.setOffscreenPageLimit(2);
        vp_main.setAdapter(new MainFragmentAdapter(getSupportFragmentManager()));
    }
}
