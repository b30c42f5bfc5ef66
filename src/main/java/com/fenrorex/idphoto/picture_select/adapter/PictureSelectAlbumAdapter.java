/*
 * Album list adapter that hands view holder creation and binding to a CustomAdapter callback. The
 * item count comes from the folder list passed in, which the callback is expected to index by the
 * same positions.
 */
package com.fenrorex.idphoto.picture_select.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.db.dto.FolderDto;

import java.util.ArrayList;

public class PictureSelectAlbumAdapter extends RecyclerView.Adapter {
    private final CustomAdapter mCustomAdapter;
    private ArrayList<FolderDto> mItems;

    public PictureSelectAlbumAdapter(ArrayList<FolderDto> items, CustomAdapter customAdapter) {
        this.mItems = items;
        this.mCustomAdapter = customAdapter;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mCustomAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        mCustomAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count reads the list given to the constructor, and nothing here reassigns mItems, so
        // a different list needs a new adapter.
        return mItems.size();
    }


    public interface CustomAdapter {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(final RecyclerView.ViewHolder holder, int position);
    }

}
