/*
 * Gives every RecyclerView item the same space on its left, right and top, and leaves the bottom
 * offset at zero.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationOneItem extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecorationOneItem(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
    }
}
