/*
 * Dialog for writing a comment on one item. A tap on tv_send reads the text as it is at that
 * moment. If StringUtils.isEmpty finds it empty, a toast asks for content and no request is made.
 * Otherwise the item id, the stored otoken and the text are posted, and the dialog closes only
 * after a successful answer.
 */
package com.cynoza.savemoney.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.http.FFNetWork;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.utils.PreUtils;
import com.cynoza.savemoney.framework.utils.StringUtils;

/**
 * 写评论：发送到 Url.saveComment，userId 为登录后保存的 otoken
 */
public class Comment_ET extends Dialog {
    private final String infoId;

    public Comment_ET(Context context, String infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_et);
        EditText et_comment = findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(v -> {
            String comment = et_comment.getText().toString();
            if (StringUtils.isEmpty(comment)) {
                Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                return;
            }
            FFNetWork.post(Url.saveComment, String.class, new FFNetWorkCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                    // Dismissal waits for success, so a failed post leaves the dialog open with
                    // the typed text still in place.
                    dismiss();
                }

                @Override
                public boolean onFail(String s) {
                    return false;
                }
            }, "infoId", infoId, "userId", PreUtils.getString("otoken", ""), "comment", comment);
        });
    }
}
