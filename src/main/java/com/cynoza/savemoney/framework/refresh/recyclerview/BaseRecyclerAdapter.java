/*
 * Adds an optional footer row after the subclass's data rows. Subclasses report their own count
 * and view types through getAdapterItemCount and getAdapterItemViewType. This class adds one extra
 * position when a load-more view is set, gives it a reserved view type, and passes only data
 * positions to the three-argument create and bind methods.
 */
package com.cynoza.savemoney.framework.refresh.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表适配器：子类给出数据行，setCustomLoadMoreView 的视图作为最后一行（加载更多）
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Subclass view types must differ from -1, or onCreateViewHolder would treat a data row as the
     * footer.
     */
    private static final int TYPE_FOOTER = -1;
    private View customLoadMoreView;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public abstract int getAdapterItemViewType(int position);

    public void setCustomLoadMoreView(View view) {
        // Set here so the footer spans the full list width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customLoadMoreView = view;
        // Refreshes the whole list because the item count grows by one.
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    private boolean isFooter(int position) {
        // The footer sits at index getAdapterItemCount(); e.g. with 10 data rows it is position 10
        // and getItemCount returns 11.
        return customLoadMoreView != null && position == getAdapterItemCount();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent, so the shared footer is detached from any earlier
            // holder before reuse.
            if (customLoadMoreView.getParent() != null) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The footer has no data to bind.
        if (!isFooter(position)) {
            onBindViewHolder(holder, position, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : getAdapterItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customLoadMoreView == null ? 0 : 1);
    }
}
