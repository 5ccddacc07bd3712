/*
 * Puts a fixed-size coloured gap between list items. The constructor resolves the pixel size and
 * the paint colour once from resources. getItemOffsets then reserves the gap after every item, the
 * last one included, and onDraw fills that same band for each currently attached child.
 */
package com.cynoza.savemoney.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：orientation 为 2 时是竖向列表，线画在每行下方，否则画在每列右侧
 */
public class LinearLayouDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public LinearLayouDecoration(Context context, int orientation, int dimenRes, int colorRes) {
        this.orientation = orientation;
        // getDimensionPixelSize rounds the dimension to whole pixels, and that one integer serves
        // both the offset and the drawn band, so the two line up.
        size = context.getResources().getDimensionPixelSize(dimenRes);
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 2) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 2) {
                // A child with bottom 200 and size 2 gets a band from y 200 to 202, spanning the
                // child's full width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
