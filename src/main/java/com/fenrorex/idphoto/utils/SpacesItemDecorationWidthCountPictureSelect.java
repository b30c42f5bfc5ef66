/*
 * Spaces RecyclerView items either as a single row or as a grid, and the typeLinear flag fixed at
 * construction picks the mode. In row mode only the first and last adapter positions get the full
 * outer space. In grid mode the column is the position modulo count, with the first and last
 * columns handled as the row ends are. Both modes put the full space on top.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationWidthCountPictureSelect extends RecyclerView.ItemDecoration {

    private int space;
    private int halfSpace;
    private int mCount;
    private boolean mTypeLinear;

    public SpacesItemDecorationWidthCountPictureSelect(int space, int count, boolean typeLinear) {
        this.space = space;
        halfSpace = Math.round(space / 2);
        mCount = count;
        mTypeLinear = typeLinear;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (mTypeLinear) {

            // A one-item adapter matches this first test, so its only item gets the full space on
            // the left and half on the right.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = space;
                outRect.right = halfSpace;
            } else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount()-1) {
                outRect.left = halfSpace;
                outRect.right = space;
            } else {
                outRect.left = halfSpace;
                outRect.right = halfSpace;
            }
            outRect.top = space;

        } else {

            // With a count of 4, positions 0 and 4 take the left edge, 3 and 7 take the right
            // edge, and the others get half on both sides.
            if (parent.getChildLayoutPosition(view) % mCount == 0) {
                outRect.left = space;
                outRect.right = halfSpace;
            } else if (parent.getChildLayoutPosition(view) % mCount == mCount - 1) {
                outRect.left = halfSpace;
                outRect.right = space;
            } else {
                outRect.left = halfSpace;
                outRect.right = halfSpace;
            }
            outRect.top = space;
        }
    }
}
