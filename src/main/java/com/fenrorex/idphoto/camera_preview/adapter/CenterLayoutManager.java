/*
 * A LinearLayoutManager whose smooth scrolls bring the target item to the centre of the
 * RecyclerView. When the blocking flag is set through setBlockScroll, the list jumps instead. Each
 * smooth scroll creates a new CenterSmoothScroller, and only the most recent one is kept in the
 * field.
 */
package com.fenrorex.idphoto.camera_preview.adapter;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    private CenterSmoothScroller smoothScroller;
    private boolean isBlockScroll;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // When blocked, the list jumps to the position without animation.
        if (isBlockScroll) {
            scrollToPosition(position);
        } else {
            smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    public void setBlockScroll(boolean isBlockScroll) {
        this.isBlockScroll = isBlockScroll;
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        int SCROLLTIME = 150;

        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * snapPreference is ignored. Example: a box of 0..1000 and a view at 100..300 give 500 −
         * 200 = 300, which puts the view's centre at 500.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // offset that puts the view's center on the box's center
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Returns 150 ms for any distance dx, so speed grows with distance.
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            return SCROLLTIME;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Asks the layout manager for the direction, so a target that isn't laid out is
            // scrolled toward until it appears and can be centred.
            return super.computeScrollVectorForPosition(targetPosition);
        }
    }
}
