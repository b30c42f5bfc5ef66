/*
 * Caches the root layout and date text view of a date header row, found by id once at creation.
 * The root uses the same rl_layout_parent id as the image cell holder.
 */
package com.fenrorex.idphoto.picture_select.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.view.LockRelativeLayout;

public class PictureImageDateHolder extends RecyclerView.ViewHolder {

    public LockRelativeLayout layout_parent;
    public TextView tv_top_date;

    public PictureImageDateHolder(View itemView) {
        super(itemView);

        layout_parent = itemView.findViewById(R.id.rl_layout_parent);
        tv_top_date = itemView.findViewById(R.id.tv_top_date);
    }
}
