/*
 * Animates a recycler view's children from where they were to where a data change lays them out.
 * animateAll snapshots each child's id, position and size, then notifies the adapter. On the next
 * pre-draw it matches new children to snapshots by view id and gives each a scale and translation
 * that put it back in its old box, then animates to identity. Children with no snapshot borrow a
 * start from the first or last matched view. The animating flag, set and cleared by the animation
 * listener, makes animateAll a no-op while it is set.
 */
package com.fenrorex.idphoto.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AnimatingRecyclerFileListView extends EmptySupportedRecyclerView {
    private boolean animating;
    /**
     * Duration in milliseconds for every child animation, including the depth reset.
     */
    private int animationDuration = 300;

    public AnimatingRecyclerFileListView(Context context) {
        super(context);
        this.animating = false;
    }

    public AnimatingRecyclerFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animating = false;
    }

    public AnimatingRecyclerFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.animating = false;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean getAnimating() {
        return this.animating;
    }

    /**
     * Requires an adapter. The snapshot must be taken before notifyDataSetChanged, because after
     * the next layout the same view objects report their new positions.
     */
    public void animateAll() {
        if (this.animating) {
            return;
        }

        final ViewsVO originalViews = getOriginalViews();

        // Trigger change.
        this.getAdapter().notifyDataSetChanged();

        // Start animating views.
        animateChildViews(originalViews);
    }

    private ViewsVO getOriginalViews() {
        ViewsVO originalViews = new ViewsVO();

        for (int i=0; i < getChildCount(); i++) {
            originalViews.addView(getChildAt(i));
        }

        return originalViews;
    }

    private void animateChildViews(final ViewsVO originalViews) {
        final AnimatingRecyclerFileListView gridView = this;

        // The listener removes itself on its first call, so it acts only on the first frame after
        // the new layout.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                gridView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Create a new collection of views.
                ViewsVO newViews = new ViewsVO();

                // Set depth order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Higher index gets lower depth: with 3 children, index 2 gets 0, index 1 gets
                    // 1 and index 0 gets 2, so earlier children draw above later ones while
                    // moving.
                    for (int i=getChildCount()-1, depth=0; i >= 0; i--, depth++) {
                        gridView.getChildAt(i).setTranslationZ(depth);
                    }
                }

                // prevView ends as the first matched child and lastView as the last; prevHeight
                // holds the first one's original height and height the last one's.
                View lastView = null, prevView = null;
                boolean set = false;
                float height = 0, prevHeight = 0;
                ViewsVO noMatchViews = new ViewsVO();

                // Going through views.
                for (int i=0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    // Add view to collection
                    ViewVO newViewVO = newViews.addView(child);

                    // Try to find a matching view from the original views.
                    ViewVO origViewVO = originalViews.getView(child.getId());

                    // If match was found
                    if (origViewVO != null) {
                        // Set scale and translation so the view starts from its original position and size.
                        child.setScaleX(getScaleX(origViewVO, newViewVO));
                        child.setScaleY(getScaleY(origViewVO, newViewVO));
                        child.setTranslationX(getTranslateX(origViewVO, newViewVO));
                        child.setTranslationY(getTranslateY(origViewVO, newViewVO));

                        // Track previous and last views.
                        // The variables are used to get the scale, x and y transform, and height for
                        // views that are not visible right now.
                        // We need to track both because we cannot know what would happen when we scroll down or up.
                        if (!set) {
                            prevView = child;
                            prevHeight = origViewVO.getHeight();
                            set = true;
                        }
                        lastView = child;

                        // Set tracking
                        height = origViewVO.getHeight();

                        // Start the animation.
                        animateView(child);
                    } else {
                        // This was a view that was not initially visible
                        noMatchViews.addView(newViewVO);
                    }
                }

                // Animate views with no match.
                for (int i=0; i <	noMatchViews.size(); i++) {
                    // Unmatched views borrow a tracked view's start. Ids above the first tracked
                    // id take its scale and X and start one original height above. The rest take
                    // the last tracked view's transform, one height further down. If nothing
                    // matched, the view stays at its new place and only its depth is animated back.
                    try {
                        View child = noMatchViews.getViews().get(i).getView();
                        if (prevView == null) {
                            animateView(child);
                            continue;
                        }

                        int childId = child.getId();
                        int prevId = prevView.getId();

                        // Start from the values of the first or last tracked view.
                        child.setScaleX(childId > prevId ? prevView.getScaleX() : lastView.getScaleX());
                        child.setScaleY(childId > prevId ? prevView.getScaleY() : lastView.getScaleY());
                        child.setTranslationX(childId > prevId ? prevView.getTranslationX() : lastView.getTranslationX());
                        // Example: if the first tracked view's original height is 120, a view with
                        // a higher id starts at -120. If the last tracked view sits at
                        // translationY 40 with original height 120, a view with a lower or equal
                        // id starts at 160.
                        child.setTranslationY(childId > prevId ? 0 - prevHeight : lastView.getTranslationY() + height );

                        animateView(child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false cancels this frame, which would otherwise show children at their
                // new places without their starting transforms; the next frame draws them
                // transformed.
                return false;
            }});
    }

    /**
     * Animates translation to 0 and scale to 1 from whatever start was set; each animator's
     * listener sets the shared flag on start and clears it on end.
     */
    private void animateView(View view) {
        ViewPropertyAnimator anim = view
                .animate()
                .setDuration(animationDuration)
                .translationX(0)
                .translationY(0)
                .scaleX(1)
                .scaleY(1)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setAnimating(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAnimating(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

        // Animate the depth order set before drawing back to zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim.translationZ(0);
        }
    }


    /**
     * Scaling pivots on the view's center (the default pivot), which moves its left edge by half
     * the width change, so that shift is removed. Example: old left 0 width 100, new left 200
     * width 200: x = -200, offset = 50, result -250. Scaled to 100 wide around center 300, the
     * left edge is at 250, and adding -250 gives 0. Both branches reduce to x - (newWidth -
     * oldWidth) / 2.
     */
    private float getTranslateX(ViewVO origView, ViewVO newView) {
        float x = origView.getPosX() - newView.getPosX();

        float largerWidth = origView.getWidth() < newView.getWidth() ? newView.getWidth() : origView.getWidth();
        float smallerWidth = origView.getWidth() < newView.getWidth() ? origView.getWidth() : newView.getWidth();

        // Remove the offset created by scaling.
        float scaledFactor = origView.getWidth() < newView.getWidth() ? 0.5f : -0.5f;
        float offset = (largerWidth - smallerWidth) * scaledFactor;

        return x - offset;
    }

    /**
     * Same as getTranslateX on the vertical axis, using top and height.
     */
    private float getTranslateY(ViewVO origView, ViewVO newView) {
        float y = origView.getPosY() - newView.getPosY();

        float largerHeight = origView.getHeight() < newView.getHeight() ? newView.getHeight() : origView.getHeight();
        float smallerHeight = origView.getHeight() < newView.getHeight() ? origView.getHeight() : newView.getHeight();

        // Remove the offset created by scaling.
        float scaledFactor = origView.getHeight() < newView.getHeight() ? 0.5f : -0.5f;
        float offset = (largerHeight - smallerHeight) * scaledFactor;

        return y - offset;
    }

    /**
     * Ratio of old to new, so 1 means unchanged; this is float division, so a zero new height
     * yields Infinity or NaN instead of throwing.
     */
    private float getScaleY(ViewVO origView, ViewVO newView) {
        return origView.getHeight() / newView.getHeight();
    }

    /**
     * Width counterpart of getScaleY.
     */
    private float getScaleX(ViewVO origView, ViewVO newView) {
        return origView.getWidth() / newView.getWidth();
    }



    /**
     * Ordered snapshot list; lookups are a linear scan.
     */
    private class ViewsVO {
        private ArrayList<ViewVO> views;

        private ViewsVO() {
            views = new ArrayList<ViewVO>();
        }

        private int size() {
            return views.size();
        }

        private ViewVO addView(View view) {
            ViewVO viewVO = new ViewVO(view);
            this.addView(viewVO);
            return viewVO;
        }

        private void addView(ViewVO view) {
            views.add(view);
        }

        /**
         * Returns the first entry with an equal id, so children that share an id, unset ids
         * included, all match that same entry; null means no match.
         */
        private ViewVO getView(long id) {
            for (ViewVO view : views) {
                if (view.getId() == id) {
                    return view;
                }
            }
            return null;
        }

        private ArrayList<ViewVO> getViews() {
            return views;
        }
    }

    /**
     * Copies id, left, top, width and height when built, so a later layout does not change them;
     * left and top exclude translation. The view reference is kept for unmatched children.
     */
    private class ViewVO {
        private int id;
        private float posX;
        private float posY;
        private float width;
        private float height;

        private View view;

        private ViewVO(View view) {
            this.view = view;

            this.id = view.getId();

            this.posX = view.getLeft();
            this.posY = view.getTop();

            this.width = view.getWidth();
            this.height = view.getHeight();
        }

        public int getId() {
            return id;
        }

        public View getView() {
            return view;
        }

        private float getWidth() {
            return width;
        }

        private float getHeight() {
            return height;
        }

        private float getPosY() {
            return posY;
        }

        private float getPosX() {
            return posX;
        }
    }

    /**
     * Reports zero items, so RecyclerView never asks it to create or bind holders.
     */
    public static class GridViewAnimatedAdapter extends RecyclerView.Adapter<GridViewAnimatedAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }

}
