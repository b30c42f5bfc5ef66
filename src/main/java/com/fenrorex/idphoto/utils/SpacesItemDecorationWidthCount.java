/*
 * Spaces RecyclerView items in a grid of mCount columns. The first column gets the full space on
 * the left and half on the right, the last column gets the reverse, middle columns get half on
 * both sides, and every item gets the full space on top.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationWidthCount extends RecyclerView.ItemDecoration {

    private int space;
    private int halfSpace;
    private int mCount;

    public SpacesItemDecorationWidthCount(int space, int count) {
        this.space = space;
        halfSpace = Math.round(space / 2);
        mCount = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // With a count of 3, positions 0 and 3 take this branch, 2 and 5 the next, and 1 and 4 the
        // last. With a count of 1 every position lands here.
        if(parent.getChildLayoutPosition(view) % mCount == 0){
            outRect.left = space;
            outRect.right = halfSpace;
        } else if (parent.getChildLayoutPosition(view) % mCount == mCount-1) {
            outRect.left = halfSpace;
            outRect.right = space;
        } else {
            outRect.left = halfSpace;
            outRect.right = halfSpace;
        }
        outRect.top = space;
    }
}
