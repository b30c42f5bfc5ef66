/*
 * Spaces RecyclerView items as two columns. Even positions get the full space on the left and half
 * on the right, odd positions get the reverse, and every item gets the full space on top.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int halfSpace;

    public SpacesItemDecoration(int space) {
        this.space = space;
        // Integer division happens before rounding, so a space of 5 gives a halfSpace of 2.
        halfSpace = Math.round(space / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if(parent.getChildLayoutPosition(view) % 2 == 0){
            outRect.left = space;
            outRect.right = halfSpace;
        } else {
            outRect.left = halfSpace;
            outRect.right = space;
        }
        outRect.top = space;
    }
}
