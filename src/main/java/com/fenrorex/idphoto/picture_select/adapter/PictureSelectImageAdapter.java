/*
 * Grid adapter over a flat picture list in which entries flagged isTitle act as date headers: they
 * fill a whole grid row and are reported to the sticky-header decoration. Holder creation and
 * binding are delegated to a CustomAdapter callback. View types, span sizes and the header lookups
 * used by the decoration all come from each entry's isTitle flag.
 */
package com.fenrorex.idphoto.picture_select.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.decoration.RecyclerSectionItemDecoration;

import java.util.ArrayList;

public class PictureSelectImageAdapter extends RecyclerView.Adapter implements RecyclerSectionItemDecoration.StickyHeaderInterface {
    public static final int VIEW_ITEM = 1;
    public static final int VIEW_DATE = 0;
    private final CustomAdapter mCustomAdapter;
    private ArrayList<PictureDto> mImageList;
    private RecyclerView mRecyclerView;

    public PictureSelectImageAdapter(RecyclerView recyclerView, ArrayList<PictureDto> imgList, CustomAdapter customAdapter) {
        this.mImageList = imgList;
        this.mCustomAdapter = customAdapter;
        this.mRecyclerView = recyclerView;
        // The span lookup is installed only here, so the RecyclerView must already have its
        // GridLayoutManager set; a manager attached later gets no lookup.
        setItemState();
    }

    public void setItemState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int spanCount = gridLayoutManager.getSpanCount();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case VIEW_ITEM:
                            return 1;
                        case VIEW_DATE:
                            // A date header spans every column, e.g. with 4 columns a header at
                            // position 0 takes the whole first row and pictures 1 to 4 fill the
                            // next.
                            return spanCount;
                        default:
                            return -1;
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mCustomAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        mCustomAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mImageList.get(position).isTitle) {
            return VIEW_DATE;
        }
        return VIEW_ITEM;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from itemPosition, counting the item itself, to the nearest entry flagged
        // isTitle; e.g. with headers at 0 and 5, item 7 gives 5. If none is found, 0 is returned.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getNextHeaderPositionForItem(int itemPosition) {
        // Walks forward from itemPosition, counting the item itself, to the first header; when no
        // header lies ahead, the result is 0 rather than a position past the end.
        int headerPosition = 0;
        while (itemPosition < mImageList.size()) {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition++;
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The header view inflated from getHeaderLayout must contain tv_top_date; it shows the
        // converted date stored on the title entry.
        String takenDateTimeConv = mImageList.get(headerPosition).takenDateTimeConv;
        TextView tv_top_date = header.findViewById(R.id.tv_top_date);
        tv_top_date.setText(takenDateTimeConv);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mImageList.get(itemPosition).isTitle;
    }

    @Override
    public PictureDto getDto(int pos) {
        return mImageList.get(pos);
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.view_act_date_list_item;
    }

    @Override
    public void toggleWithTitle(int pos, boolean on) {

    }

    @Override
    public int getTitleIndex(int position) {
        // Same backward search as getHeaderPositionForItem, but a position at or beyond the item
        // count is not searched and gives 0, as does one with no title before it.
        if (position < getItemCount()) {
            int index = position;
            while (index >= 0) {
                if (getDto(index).isTitle) {
                    return index;
                }
                index--;
            }
        }
        return 0;
    }

    public interface CustomAdapter {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(final RecyclerView.ViewHolder holder, int position);
    }

}
