/*
 * Paged list of videos with pull-to-refresh and load-more. setListener runs setViewId, which finds
 * the views and requests page 0, then installs VideoAdapter and configures the XRefreshView, whose
 * refresh and load-more callbacks reset or advance the page field and call loadVideo. loadVideo
 * posts page number n and size 10 to the video endpoint; the reply replaces the list for page 0
 * and appends to it otherwise, and a short or empty page marks loading complete. Each row holds a
 * JzvdStd player with like count, comment count and time, and tapping the comment count opens a
 * comment dialog.
 */
package com.cynoza.savemoney.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.adapter.InfoViewHolder;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.base.FFActivity;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.refresh.XRefreshView;
import com.cynoza.savemoney.framework.refresh.XRefreshViewFooter;
import com.cynoza.savemoney.framework.refresh.recyclerview.BaseRecyclerAdapter;
import com.cynoza.savemoney.framework.refresh.utils.Utils;
import com.cynoza.savemoney.model.DynamicModel;
import com.cynoza.savemoney.widget.CommentDialog;
import com.cynoza.savemoney.widget.LinearLayouDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表界面
 */
public class VideoFragment extends Fragment {
    private RecyclerView rv_space;
    private View view;

    private VideoAdapter adapter;
    private XRefreshView refreshView;
    /**
     * Static, so it outlives fragment instances; it is saved after each successful reply and
     * restored into the refresh view during setup.
     */
    public static long lastRefreshTime = 0;// 上次刷新时间
    /**
     * Index of the last requested page, starting at 0. onRefresh resets it, onLoadMore increments
     * it before requesting, and a failed request steps it back.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_vsvideo, container, false);
            setListener();
        }
        return view;
    }

    /**
     * Must run before the rest of setListener, which configures the views found here; it also
     * sends the first request, for page 0.
     */
    public void setViewId() {
        rv_space = view.findViewById(R.id.rv_space);
        refreshView = view.findViewById(R.id.custom_view);
        rv_space.setNestedScrollingEnabled(false);
        rv_space.setFocusable(false);
        rv_space.setLayoutManager(new LinearLayoutManager(getActivity()));
        //间隔线
        rv_space.addItemDecoration(new LinearLayouDecoration(getActivity(), 2, R.dimen.border, R.color.transparent));
        loadVideo(true, page);
    }

    public void setListener() {
        setViewId();
        // A zero change duration applies item changes without a cross-fade animation.
        rv_space.getItemAnimator().setChangeDuration(0);
        adapter = new VideoAdapter(getActivity());
        rv_space.setAdapter(adapter);
        //滑动时释放所有视频
        rv_space.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Any scroll stops every player, so no video keeps playing after its row moves.
            JzvdStd.releaseAllVideos();
        });

        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(getActivity()));
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        // 取出上次刷新时间，设置给刷新视图
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                page = 0;
                loadVideo(false, page);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // The page advances before the request, and onFail steps it back, so the next
                // load-more retries the same page.
                page = page + 1;
                loadVideo(false, page);
            }
        });
    }

    //获取信息
    public void loadVideo(boolean isShowProgress, int page) {
        ((FFActivity) requireActivity()).post(Url.getInfoVideo, null, DynamicModel.class, new FFNetWorkCallBack<DynamicModel>() {
            @Override
            public void onSuccess(DynamicModel dynamicModel) {
                // Both indicators are stopped on every successful reply, whether a refresh or a
                // load-more started it.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                lastRefreshTime = refreshView.getLastRefreshTime();
                // A reply whose code is not "200" only stops the indicators and leaves the list
                // unchanged.
                if (dynamicModel.getCode().equals("200")) {
                    List<DynamicModel.DataBean.ResultBean> recordList = dynamicModel.getData().getResult();
                    if (recordList != null && recordList.size() > 0) {
                        // The request asks for 10 items (s=10); a shorter page, for example 7
                        // items, means no further pages, so load-more is marked complete.
                        if (recordList.size() < 10) {
                            refreshView.setLoadComplete(true);
                        }
                        // Here page is loadVideo's parameter captured at call time, not the field:
                        // page 0 replaces the rows, as after a refresh, while page 2 appends to
                        // them.
                        if (page == 0) {
                            adapter.setData(recordList);
                        } else {
                            adapter.addData(recordList);
                        }
                    } else {
                        // An empty or missing result also ends paging, and the list keeps its
                        // current rows.
                        refreshView.setLoadComplete(true);
                    }
                }
            }

            @Override
            public boolean onFail(DynamicModel dynamicModel) {
                // Sets the field one below the failed page: a failed page 3 sets it to 2, so the
                // next load-more asks for 3 again. A failed page 0 leaves it at 0.
                if (page > 0) {
                    VideoFragment.this.page = page - 1;
                }
                refreshView.stopLoadMore();
                refreshView.stopRefresh();
                return false;
            }
        }, "n", page, "s", "10");
    }

    // 自定义的Adapter
    private class VideoAdapter extends BaseRecyclerAdapter<InfoViewHolder> {
        private Context context;
        private List<DynamicModel.DataBean.ResultBean> mData = new ArrayList<>();

        public VideoAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null list is ignored; otherwise the whole list is redrawn after appending.
         */
        public void addData(List<DynamicModel.DataBean.ResultBean> data) {
            if (data != null) {
                mData.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * Clears first and then reuses addData, so a refreshed page replaces the old rows instead
         * of adding to them.
         */
        public void setData(List<DynamicModel.DataBean.ResultBean> data) {
            mData.clear();
            addData(data);
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.info_sp_item, parent, false);
            InfoViewHolder holder = new InfoViewHolder(view);
            // Holders are not recycled, so each row keeps its own player.
            holder.setIsRecyclable(false);
            return holder;
        }

        @Override
        public InfoViewHolder getViewHolder(View view) {
            return new InfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position, boolean isItem) {
            holder.tv_read.setText(mData.get(position).getAssist() + "赞");
            holder.tv_comment.setText(mData.get(position).getComment() + "评论");
            holder.tv_time.setText(Utils.calculateTime(mData.get(position).getCreateTime()));
            // The listener captures the position at bind time and opens CommentDialog with the id
            // of the item at that position.
            holder.tv_comment.setOnClickListener(view -> {
                CommentDialog commentDialog = new CommentDialog(getActivity(), mData.get(position).getId());
                commentDialog.show();
            });
            // The video address also serves as the thumbnail source, and the item name becomes the
            // player title.
            holder.jzv_view.setUp(mData.get(position).getUrl(),
                    mData.get(position).getName(), JzvdStd.SCREEN_NORMAL);
            FFImageLoader.loadImage(context, holder.jzv_view.thumbImageView, mData.get(position).getUrl());
        }

        @Override
        public int getAdapterItemCount() {
            return mData.size();
        }

        @Override
        public int getAdapterItemViewType(int position) {
            // Using the position as the view type gives each row a type of its own.
            return position;
        }
    }

}
