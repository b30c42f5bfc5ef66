/*
 * Keeps a date header pinned above the list by updating the separate view rl_date_root instead of
 * drawing on the canvas. Each onDrawOver pass takes the top attached child, asks the
 * StickyHeaderInterface adapter for its header position, and inflates and measures a detached copy
 * of that header to learn its height. It then looks for the next section's header among the
 * attached children. The overlay is bound to a header and faded as that next header moves up.
 */
package com.fenrorex.idphoto.decoration;

import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.picture_select.fragment.PictureSelectImagesFragment;
import com.fenrorex.idphoto.utils.animation.AnimationUtil;

// section 역할을 대신 함
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {
    
    
    private final RecyclerView recyclerView;
    private       StickyHeaderInterface mAdapter;
    private       RelativeLayout        rl_date_root;
    
    private String TAG = "RecyclerSectionItemDecoration";
    
    /**
     * Added to the header height in alphaHeader, in the same units as View.getHeight.
     */
    private int DH = 20;
    
    public RecyclerSectionItemDecoration(RecyclerView recyclerView, StickyHeaderInterface mAdapter, RelativeLayout rl_date_root) {
        this.recyclerView   = recyclerView;
        this.mAdapter       = mAdapter;
        this.rl_date_root   = rl_date_root;
    }
    
    /**
     * The cast throws if the layout manager is not a GridLayoutManager, and the method returns
     * while none is set; otherwise it passes 0.5, 1 and the overlay to AnimationUtil.alphaView.
     */
    public void setStickyHeader( ) {
        
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        
        if(layoutManager == null) {
            return;
        }
        
        int   firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        mAdapter.getTitleIndex(firstVisibleItem);
        float alpha;
        
        alpha = 1f;
        
        AnimationUtil.alphaView(0.5f, alpha, rl_date_root);
        
    }
    
    /**
     * Runs on every redraw, including each scroll frame. It returns early when no child is
     * attached or when the top child has no adapter position yet, as during a pending layout.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        
        // In RECENT_ADD sort mode the overlay stays hidden and nothing is bound.
        if(PictureSelectImagesFragment.sort == PictureSelectImagesFragment.SORT.RECENT_ADD) {
            rl_date_root.setVisibility(View.GONE);
            return;
        }
        rl_date_root.setVisibility(View.VISIBLE);
        
        rl_date_root.setFocusable(true);
        rl_date_root.setClickable(true);
        
        // The header copy is never attached, so fixLayoutSize must run before alphaHeader reads
        // its height; an unmeasured view reports 0.
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        if (currentHeader == null) {
            return;
        }
        fixLayoutSize(parent, currentHeader);
        
        
        View childInContact = getHeaderViewForCurrentTopViewItem(topChildPosition, parent);
        
        
        // With the next header on screen, the overlay shows the current header and fades;
        // otherwise it is bound with the top child's own position at full opacity.
        if (childInContact != null) {
            
            int headerPositionForItem = mAdapter.getHeaderPositionForItem(topChildPosition);
            mAdapter.bindHeaderData(rl_date_root, headerPositionForItem);
            alphaHeader(rl_date_root, currentHeader, childInContact);
        } else {
            int position = parent.getChildAdapterPosition(topChild);
            mAdapter.bindHeaderData(rl_date_root, position);
            rl_date_root.setAlpha(1);
        }
        
    }
    
    
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int    headerPosition = mAdapter.getHeaderPositionForItem(itemPosition);
        int    layoutResId    = mAdapter.getHeaderLayout(headerPosition);
        View           header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mAdapter.bindHeaderData(header, headerPosition);
        return header;
    }
    
    
    /**
     * Returns the attached view of the following header, or null when that header is not laid out
     * or equals the current one; searching from headerPosition + 1 skips the current header.
     */
    private View getHeaderViewForCurrentTopViewItem(int itemPosition, RecyclerView parent) {
        
        int headerPosition = mAdapter.getHeaderPositionForItem(itemPosition);
        int nextHeaderPosition = mAdapter.getNextHeaderPositionForItem(headerPosition+1);
        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(nextHeaderPosition);
        if (viewHolder != null && headerPosition != nextHeaderPosition) {
            return viewHolder.itemView;
        }
        
        return null;
    }
    
    
    /**
     * Alpha works out to (next.getTop() - height) / height, with height = header height + DH. For
     * a 100-high header, height is 120: a next top of 180 gives 0.5, a top of 130 gives about
     * 0.08, which is below 0.1 and turns clicks off, and a top of 100 is negative, which hides the
     * overlay.
     */
    private void alphaHeader(RelativeLayout current, View currentHeader, View next) {
        
        int height = currentHeader.getHeight() + DH;
        int nextT = next.getTop() + height;
        float alpha = (float)(nextT - height - height) / height;
        
        
        Log.d(TAG, "alpha: " + alpha);
        if(alpha < 0.1f) {
            current.setClickable(false);
        }else{
            current.setClickable(true);
        }
        
        if(alpha < 0f) {
            current.setVisibility(View.GONE);
        }else{
            current.setVisibility(View.VISIBLE);
            current.setAlpha(alpha);
        }
        
    }
    
    
    public interface StickyHeaderInterface {
        
        int getHeaderPositionForItem(int itemPosition);
        
        int getNextHeaderPositionForItem(int headerPosition);
        
        int getHeaderLayout(int headerOfPosition);
        
        boolean isHeader(int itemPosition);
        
        void bindHeaderData(View header, int headerPosition);
        
        PictureDto getDto(int headerPosition);
        
        void toggleWithTitle(int headerPosition, boolean check);
        
        
        int getTitleIndex(int firstVisibleItem);
    }
    
    
    
    /**
     * Measures a detached view at the parent's exact width and unbounded height, minus padding,
     * then lays it out at the origin so getHeight returns the measured value.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        
        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
