/*
 * Pads every item with the same four offsets, top, right, bottom and left, through getItemOffsets.
 * When the orientation is set to LinearLayoutManager.HORIZONTAL, only the last item keeps its
 * right offset. The one-argument constructor uses one value for all four sides; the empty one
 * leaves them all at 0.
 */
package com.fenrorex.idphoto.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    boolean lastItem_BottomSkip = false;
    private       int     divRight;
    private       int     divBottom;
    private       int     divLeft;
    private       int     divTop;
    /**
     * -1 means no orientation was set, so only the four uniform offsets apply.
     */
    private       int     orientation = -1;
    private       boolean blockLeft;
    private       boolean blockRight;
    private       boolean isVertical;
    
    public SpaceDecoration(int divTop) {
        this.divTop    = divTop;
        this.divRight  = divTop;
        this.divBottom = divTop;
        this.divLeft   = divTop;
    }
    
    public SpaceDecoration(int divTop, int divRight, int divBottom, int divLeft) {
        this.divTop    = divTop;
        this.divRight  = divRight;
        this.divBottom = divBottom;
        this.divLeft   = divLeft;
    }
    
    public SpaceDecoration() {
    }
    
    /**
     * Takes effect for offsets computed in later layout passes; offsets already applied stay until
     * RecyclerView asks for them again.
     */
    public void setDivBottom(int divBottom) {
        this.divBottom = divBottom;
    }
    
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left   = divLeft;
        outRect.right  = divRight;
        outRect.top    = divTop;
        outRect.bottom = divBottom;
        // With HORIZONTAL set, every item but the last ends with a right offset of 0, so
        // horizontal gaps come only from divLeft.
        if ((orientation != -1) && orientation == LinearLayoutManager.HORIZONTAL) {
            
            // Compares against state.getItemCount() - 1, the last item in the adapter data, not
            // the last one visible.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.right = divRight;
            } else {
                outRect.right = 0;
            }
        }
    
        if ((orientation != -1) && orientation == LinearLayoutManager.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.top = divRight;
            }
            outRect.top = 0;
        }
        
    }
    
    
    public void setBlockLeft(boolean blockLeft) {
        this.blockLeft = blockLeft;
    }
    
    public void setBlockRight(boolean blockRight) {
        this.blockRight = blockRight;
    }
    
    
    /**
     * Expected to match LinearLayoutManager.HORIZONTAL or VERTICAL; any other value leaves the
     * uniform offsets unchanged.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
