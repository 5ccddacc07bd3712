/*
 * Vertical container that turns drags on its first child into pull-to-refresh and load-more
 * gestures. onInterceptTouchEvent takes over a move once pullOffset reports a usable pull;
 * onTouchEvent then shifts the child by half the drag and, on release past the threshold, calls
 * startRefresh or startLoadMore. A scroll listener can also start a silent load at the list
 * bottom. The refreshing, loading and loadComplete flags block repeat calls, and the host clears
 * them with stopRefresh, stopLoadMore and setLoadComplete.
 */
package com.cynoza.savemoney.framework.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.framework.refresh.recyclerview.BaseRecyclerAdapter;

/**
 * 包住一个 RecyclerView：在顶部下拉并松手刷新（onRefresh），滑到底部或在底部上拉松手加载更多（onLoadMore），
 * 直到 setLoadComplete(true)。
 */
public class XRefreshView extends LinearLayout {
    private SimpleXRefreshListener listener;
    /**
     * Delay in ms before the child slides back after stopRefresh; 0 unless setPinnedTime is
     * called.
     */
    private int pinnedTime;
    private boolean moveForHorizontal, pullRefreshEnable = true, pullLoadEnable, autoLoadMore;
    private boolean releaseToLoadMore, recyclerViewPullUp, pullUpWhenLoadCompleted;
    private boolean refreshing, loading, loadComplete;
    /**
     * -1 until the first finished refresh; restoreLastRefreshTime can set it from saved state.
     */
    private long lastRefreshTime = -1;
    private float downX, downY;
    /**
     * System minimum distance before a drag counts; smaller moves make pullOffset return 0.
     */
    private final int touchSlop;
    /**
     * Pull distance in pixels needed on release, 60 dp scaled by density; e.g. 180 px at density
     * 3.
     */
    private final int threshold;

    /**
     * Empty defaults, so a listener overrides only the calls it needs.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child exists only once inflation ends, so the scroll listener is attached here and
        // only when the first child is a RecyclerView.
        if (getChildAt(0) instanceof RecyclerView) {
            ((RecyclerView) getChildAt(0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires when a downward scroll reaches the end; startLoadMore's flags stop
                    // repeats while a load runs or the list is complete.
                    if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore(true);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Records the start point that pullOffset measures from; the down event is not
            // intercepted, so the list still receives it.
            return false;
        }
        // Intercepts only moves that form a usable pull; ordinary scrolling and other events go to
        // the child.
        return ev.getAction() == MotionEvent.ACTION_MOVE && pullOffset(ev) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float offset = pullOffset(ev);
        View child = getChildAt(0);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Half the finger distance, so the list lags the finger; e.g. a 200 px pull moves it
            // 100 px.
            child.setTranslationY(offset / 2);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only ACTION_UP commits; ACTION_CANCEL just resets the position. A positive offset is
            // a downward pull at the top.
            if (ev.getAction() == MotionEvent.ACTION_UP && offset >= threshold) {
                startRefresh();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && -offset >= threshold && releaseToLoadMore) {
                startLoadMore(false);
            }
            // While refreshing, the list stays offset by half the threshold until stopRefresh
            // moves it back; e.g. 90 px for a 180 px threshold.
            child.setTranslationY(refreshing ? threshold / 2f : 0);
        }
        return true;
    }

    /**
     * 下拉（正）或上拉（负）的距离；不是可用的下拉、上拉时为 0
     */
    private float pullOffset(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        View child = getChildAt(0);
        // Drags shorter than the touch slop, and mostly sideways drags when moveForHorizontal is
        // set, count as no pull.
        if (child == null || Math.abs(dy) < touchSlop || (moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
            return 0;
        }
        // Downward pulls count only when the child is already at its top, so normal upward
        // scrolling is not captured.
        if (dy > 0 && pullRefreshEnable && !child.canScrollVertically(-1)) {
            return dy;
        }
        // Upward pulls need load enabled, the pull-up switch on, the child at its bottom, and
        // either more data or pullUpWhenLoadCompleted.
        if (dy < 0 && pullLoadEnable && recyclerViewPullUp && (!loadComplete || pullUpWhenLoadCompleted)
                && !child.canScrollVertically(1)) {
            return dy;
        }
        return 0;
    }

    private void startRefresh() {
        // Ignores a second release during a refresh and does nothing when no listener is set.
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        // A refresh clears loadComplete, so the footer shows loading again and loads are allowed.
        setLoadComplete(false);
        listener.onRefresh(true);
    }

    private void startLoadMore(boolean isSilence) {
        // Blocks overlapping loads and loads during a refresh; loading stays true until the host
        // calls stopLoadMore.
        if (!pullLoadEnable || loading || refreshing || loadComplete || listener == null) {
            return;
        }
        loading = true;
        listener.onLoadMore(isSilence);
    }

    /**
     * 刷新完成：记下时间，下拉留出的位置在 pinnedTime 毫秒后收回
     */
    public void stopRefresh() {
        if (refreshing) {
            lastRefreshTime = System.currentTimeMillis();
            // lastRefreshTime and the delayed slide-back happen only when a refresh was in
            // progress.
            postDelayed(() -> getChildAt(0).setTranslationY(0), pinnedTime);
        }
        refreshing = false;
    }

    public void stopLoadMore() {
        // Must be called after each onLoadMore, or every later load is ignored.
        loading = false;
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        // The footer text changes only when the child is a RecyclerView whose adapter is a
        // BaseRecyclerAdapter with an XRefreshViewFooter as its load-more view.
        if (getChildAt(0) instanceof RecyclerView && ((RecyclerView) getChildAt(0)).getAdapter() instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter<?>) ((RecyclerView) getChildAt(0)).getAdapter()).getCustomLoadMoreView();
            if (footer instanceof XRefreshViewFooter) {
                ((XRefreshViewFooter) footer).setComplete(complete);
            }
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void enableReleaseToLoadMore(boolean enable) {
        releaseToLoadMore = enable;
    }

    public void enableRecyclerViewPullUp(boolean enable) {
        recyclerViewPullUp = enable;
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
        pullUpWhenLoadCompleted = enable;
    }
}
