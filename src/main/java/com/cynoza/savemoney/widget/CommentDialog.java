/*
 * Shows the comments of one item in a dialog. onCreate inflates the layout, gives the list a
 * linear layout manager and a row-gap decoration, then posts a request for that item's comments.
 * The adapter is attached only when that request succeeds, so the list stays empty until then, and
 * stays empty if the request fails.
 */
package com.cynoza.savemoney.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.adapter.CommentAdapter;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.http.FFNetWork;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.model.CommentModel;

/**
 * 一条信息的评论列表
 */
public class CommentDialog extends Dialog {
    private final String infoId;

    public CommentDialog(Context context, String infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        RecyclerView rv_comment = findViewById(R.id.rv_comment);
        rv_comment.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_comment.addItemDecoration(new LinearLayouDecoration(getContext(), 2, R.dimen.line_rv, R.color.transparent));
        // The trailing arguments read as name–value pairs. Only "page" 1 with "row" 50 is ever
        // requested, and nothing here loads any further page.
        FFNetWork.post(Url.getCommentByInfo, CommentModel.class, new FFNetWorkCallBack<CommentModel>() {
            @Override
            public void onSuccess(CommentModel commentModel) {
                rv_comment.setAdapter(new CommentAdapter(getContext(), commentModel.getData().getResult()));
            }

            @Override
            public boolean onFail(CommentModel commentModel) {
                return false;
            }
        }, "infoId", infoId, "page", "1", "row", "50");
    }
}
