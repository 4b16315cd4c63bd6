package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the rows of a vertical RecyclerView: the given drawable, or the theme's
 * list divider when it is null.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider != null) {
            mDivider = divider;
        } else {
            // A theme without listDivider leaves mDivider null. Then no room is left and nothing
            // is drawn.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            mDivider = a.getDrawable(0);
            a.recycle();
        }
    }

    /**
     * A drawable without its own height (a plain colour) is drawn one pixel high.
     */
    private int dividerHeight() {
        // Shared by the offset and the drawing, so the divider fills the gap exactly.
        return Math.max(mDivider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row but the first leaves room above it for the divider.
        if (mDivider != null && parent.getChildAdapterPosition(view) > 0) {
            outRect.top = dividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Same rule as the offsets: the first row, and a row with no adapter position (-1),
            // get no divider.
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider fills the gap just above the row's top margin; top 120, margin 0 and
            // height 2 draw from 118 to 120.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - dividerHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
