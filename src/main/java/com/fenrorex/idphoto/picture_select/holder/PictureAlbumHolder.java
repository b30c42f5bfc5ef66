/*
 * Caches the album row's root layout, thumbnail and description views. They are looked up by id
 * once, when the holder is created, so binding a row does not search the view tree again.
 */
package com.fenrorex.idphoto.picture_select.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.view.LockLinearLayout;

public class PictureAlbumHolder extends RecyclerView.ViewHolder {

    public LockLinearLayout layout_root_item;
    public ImageView img_thumbnail;
    public TextView text_desc;

    public PictureAlbumHolder(View itemView) {
        super(itemView);

        layout_root_item = itemView.findViewById(R.id.layout_root_item);
        img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
        text_desc = itemView.findViewById(R.id.text_desc);
    }
}
