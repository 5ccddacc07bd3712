/*
 * Holds the views of one info list row: title, read and comment counts, time, an ads label, an
 * image and a JzvdStd video player.
 */
package com.cynoza.savemoney.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.cynoza.savemoney.R;

public class InfoViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_title, tv_read, tv_comment, tv_time,tv_ads;
    public ConstraintLayout cl_view;
    public ImageView  img_one;
    /**
     * Any of these lookups returns null if the inflated layout lacks that id.
     */
    public JzvdStd jzv_view;
    public InfoViewHolder(View view) {
        super(view);
        cl_view = view.findViewById(R.id.cl_view);
        tv_title = view.findViewById(R.id.tv_title);
        tv_read = view.findViewById(R.id.tv_read);
        tv_comment = view.findViewById(R.id.tv_comment);
        tv_time = view.findViewById(R.id.tv_time);
        tv_ads=view.findViewById(R.id.tv_ads);
        img_one = view.findViewById(R.id.img_one);
        jzv_view=view.findViewById(R.id.jzv_view);
    }

}
