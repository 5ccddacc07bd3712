/*
 * Full-screen vertical video feed that plays one clip per page. initView fills a fixed address
 * list, attaches a PagerSnapHelper and a vertical LinearLayoutManager, and binds ListVideoAdapter,
 * whose holders each wrap a JzvdStd player set to one address. addListener watches the scroll
 * state; when scrolling stops on a different item than before, that item's player is reset and
 * started. The snap helper, layout manager and currentPosition are shared between setup and the
 * listener, so initView must run before addListener.
 */
package com.cynoza.savemoney.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.refresh.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VSVideoFragment extends Fragment {
    private List<String> urlList;
    private View view;
    private RecyclerView rvPage2;

    /**
     * Adapter position of the item last seen snapped at idle. It starts at 0, so when the list
     * first settles on item 0 the listener does not start that player.
     */
    private int currentPosition;

    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;

    private ListVideoAdapter videoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_vsvideo, container, false);
            rvPage2 = view.findViewById(R.id.rv_space);

            initView();
            addListener();
        }
        return view;
    }

    private void initView() {
        // The adapter copies this list in its constructor, so changes made to urlList afterwards
        // do not reach the feed.
        urlList = new ArrayList<>();
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc56a32863857b640a6af51d262d3ece2dfa7181893678b0e180eb2dd60db842a60aae20dc3c5ec2e7ccb1a41ce2e231efc5&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc56375cbc5e7ee8ecd15b05f64d36c22f093182fbbb7f5066ba5b22a6bc1bd5a38f4875cba5365796cb6b3d67e59a7e6df5&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc567274f9587a944edc6ada64bc55151cfd2ebcb49c490fb50eb2fefa17848c7f138e27972e01bca034cd8c9da5c64b40c2&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc567274f9587a944edc6ada64bc55151cfd2ebcb49c490fb50eb2fefa17848c7f138e27972e01bca034cd8c9da5c64b40c2&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc5687d7d7d259ad7aefab9e9a9b6727abe1d99d63123aea3fd185ea5f0837aab41be01f1a644364e47df7f9b6919a3f10c5&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc5687d7d7d259ad7aefab9e9a9b6727abe1d99d63123aea3fd185ea5f0837aab41be01f1a644364e47df7f9b6919a3f10c5&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc5687d7d7d259ad7aefab9e9a9b6727abe1d99d63123aea3fd185ea5f0837aab41be01f1a644364e47df7f9b6919a3f10c5&line=0");
        urlList.add("https://aweme.snssdk.com/aweme/v1/playwm/?s_vid=93f1b41336a8b7a442dbf1c29c6bbc5687d7d7d259ad7aefab9e9a9b6727abe1d99d63123aea3fd185ea5f0837aab41be01f1a644364e47df7f9b6919a3f10c5&line=0");
        // The snap helper makes each fling settle on one item; together with full-height items
        // this gives one video per screen.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPage2);
        videoAdapter = new ListVideoAdapter(getActivity(), urlList);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPage2.setLayoutManager(layoutManager);
        rvPage2.setAdapter(videoAdapter);

    }

    private void addListener() {
        rvPage2.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once scrolling has stopped, so the player is not restarted on every
                // frame of a drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(layoutManager);
                    int pos = recyclerView.getChildAdapterPosition(view);
                    // Example: swiping from item 0 to item 1 gives pos 1, which differs from 0, so
                    // item 1's player is reset and started; settling back on the same item leaves
                    // it as it was.
                    if (currentPosition != pos) {
                        // 当前位置
                        VideoViewHolder baseViewHolder = (VideoViewHolder) recyclerView.getChildViewHolder(view);
                        // 重置
                        baseViewHolder.jzvdStd.reset();
                        // 开始播放
                        baseViewHolder.jzvdStd.startVideo();
                    }
                    // Stored even when unchanged, so it always equals the last snapped position.
                    currentPosition = pos;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Wraps the JzvdStd player found in the item layout; both adapter factory methods build this
     * type, which the scroll listener's cast relies on.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public JzvdStd jzvdStd;

        public VideoViewHolder(View itemView) {
            super(itemView);
            jzvdStd = itemView.findViewById(R.id.js_view);
        }
    }

    class ListVideoAdapter extends BaseRecyclerAdapter<VideoViewHolder> {
        private Context context;

        List<String> data = new ArrayList<>();

        /**
         * Copies the given list into data instead of keeping a reference to it.
         */
        public ListVideoAdapter(Context context, List<String> data) {
            this.context = context;
            this.data.addAll(data);
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            View view = LayoutInflater.from(context).inflate(R.layout.vsv_item, parent, false);
            VideoViewHolder viewHolder = new VideoViewHolder(view);
            // Forces each item to fill the RecyclerView's height, so one video takes up the whole
            // page.
            viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Holders are not recycled, so each position keeps its own player instead of having a
            // player rebound to another address.
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }

        @Override
        public VideoViewHolder getViewHolder(View view) {
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, final int position, boolean isItem) {
            // The title is the position number, and the thumbnail is loaded from the video address
            // itself.
            holder.jzvdStd.setUp(data.get(position), "第" + position + "个");
            FFImageLoader.loadImage(context, holder.jzvdStd.thumbImageView, data.get(position));
        }

        @Override
        public int getAdapterItemCount() {
            return data.size();
        }

        @Override
        public int getAdapterItemViewType(int position) {
            // Returning the position as the view type gives every position its own type, so
            // holders are never shared across positions.
            return position;
        }

    }


}
