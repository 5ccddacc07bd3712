/*
 * Tests the comment flow of the rich-text detail: reading the comment dialog's list, and writing
 * through the writer dialog. Each test logs in the seed user first, because the writer posts the
 * stored otoken.
 */
package com.cynoza.savemoney;

import static com.cynoza.savemoney.Ui.icon;
import static com.cynoza.savemoney.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoza.savemoney.activity.RichTextActivity;
import com.cynoza.savemoney.widget.CommentDialog;
import com.cynoza.savemoney.widget.Comment_ET;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

    private static RichTextActivity open() {
        return DetailTest.open(RichTextActivity.class, "2", "记账入门指南");
    }

    /** The dialog's list once loaded, laid out so that its rows are bound. */
    private static RecyclerView list(RichTextActivity activity, String infoId) {
        CommentDialog dialog = new CommentDialog(activity, infoId);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.rv_comment);
        // The dialog sets its adapter only when the comment request answers, so a non-null adapter
        // means the data has arrived.
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static Comment_ET writer(RichTextActivity detail) {
        detail.findViewById(R.id.tv_com_pop).performClick();
        // A tap on tv_com_pop is expected to show a Comment_ET, which is then the latest dialog.
        return (Comment_ET) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsCommentsAndSendsANewOne() throws Exception {
        loginSeedUser();
        RichTextActivity detail = open();
        RecyclerView seeded = list(detail, "1");
        // Item 1 starts with three comments on the test server, and the first row is checked field
        // by field.
        assertEquals(3, seeded.getAdapter().getItemCount());
        View row = seeded.getChildAt(0);
        assertEquals("测试用户 收藏了，谢谢分享 2020-06-03", text(row, R.id.tv_name) + " " + text(row, R.id.tv_comment) + " " + text(row, R.id.tv_time));
        assertEquals(R.mipmap.head_icon, icon(row, R.id.img_head));

        Comment_ET writer = writer(detail);
        ((TextView) writer.findViewById(R.id.et_comment)).setText("很实用");
        writer.findViewById(R.id.tv_send).performClick();
        waitFor(() -> !writer.isShowing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A fresh dialog for item 2 shows the new comment first, with its time rendered as 刚刚.
        row = list(detail, "2").getChildAt(0);
        assertEquals("测试用户 很实用 刚刚", text(row, R.id.tv_name) + " " + text(row, R.id.tv_comment) + " " + text(row, R.id.tv_time));
        RichTextActivity again = open();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_comment)).getAdapter().getItemCount());
        assertEquals("1评论", text(again, R.id.tv_comment));
    }

    @Test
    public void emptyCommentSendsNothing() throws Exception {
        loginSeedUser();
        RichTextActivity detail = open();
        Comment_ET writer = writer(detail);
        writer.findViewById(R.id.tv_send).performClick();
        // settle waits for any request the tap might have started, so the checks below see the
        // final state: the prompt toast, and the dialog still open.
        settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(writer.isShowing());
    }
}
