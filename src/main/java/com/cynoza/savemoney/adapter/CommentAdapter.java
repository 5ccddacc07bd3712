/*
 * Binds a list of comments to rows showing avatar, user name, text and relative time. The list
 * reference passed in is kept as is, so the caller owns its contents.
 */
package com.cynoza.savemoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.refresh.utils.Utils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.model.CommentModel;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {
    private List<CommentModel.DataBean.ResultBean> list;
    private Context context;

    public CommentAdapter(Context context, List<CommentModel.DataBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The default icon must be set when there is no photo, because recycled rows would
        // otherwise keep the previous row's avatar.
        if (!StringUtils.isEmpty(list.get(position).getUserPhoto())) {
            FFImageLoader.loadImageNoCache(context, holder.img_head, list.get(position).getUserPhoto(), true);
        }else{
            holder.img_head.setImageResource(R.mipmap.head_icon);
        }
        holder.tv_name.setText(list.get(position).getUserName());
        holder.tv_comment.setText(list.get(position).getComment());
        // Utils.calculateTime turns the raw creation time into the same relative form used for the
        // item header.
        holder.tv_time.setText(Utils.calculateTime(list.get(position).getCreateTime()));
    }

    @Override
    public int getItemCount() {
        // A null list would throw here, so callers must pass a non-null, possibly empty, list.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head;
        TextView tv_name, tv_comment, tv_time;

        private MyViewHolder(View view) {
            super(view);
            img_head = view.findViewById(R.id.img_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_comment = view.findViewById(R.id.tv_comment);
            tv_time = view.findViewById(R.id.tv_time);
        }

    }
}
