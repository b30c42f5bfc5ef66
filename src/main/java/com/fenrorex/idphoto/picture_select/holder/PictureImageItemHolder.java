/*
 * Holds the views of one square image cell and sizes the cell when the holder is created. The
 * constructor looks up the parent layout, the image and the check mark. It then calls initLayout,
 * which makes the cell imageWidth by imageWidth and places the check mark according to
 * countPerOneLayer.
 */
package com.fenrorex.idphoto.picture_select.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.view.LockRelativeLayout;

public class PictureImageItemHolder extends RecyclerView.ViewHolder {

    public LockRelativeLayout layout_parent;
    public ImageView img_item;
    public ImageView img_check;

    public PictureImageItemHolder(View itemView, final int imageWidth, final int countPerOneLayer, Context context) {
        super(itemView);

        layout_parent = itemView.findViewById(R.id.rl_layout_parent);
        img_item = itemView.findViewById(R.id.img_item);
        img_check = itemView.findViewById(R.id.img_check);

        initLayout(imageWidth, countPerOneLayer, context);
    }

    /**
     * The casts below require img_check's layout params to be RelativeLayout.LayoutParams, or a
     * ClassCastException is thrown.
     */
    public void initLayout(final int imageWidth, final int countPerOneLayer, Context context) {
        ViewGroup.LayoutParams layoutParams = layout_parent.getLayoutParams();

        layoutParams.width = imageWidth;
        layoutParams.height = imageWidth;

        // Writing the params back is what requests a new layout; changing their fields alone does
        // not.
        layout_parent.setLayoutParams(layoutParams);

        // When countPerOneLayer is 8 the check mark sits flush in the corner; any other value uses
        // the right and bottom margins from dimension resources.
        if (countPerOneLayer == 8) {
            RelativeLayout.LayoutParams imgCheckLayoutParams = (RelativeLayout.LayoutParams) img_check.getLayoutParams();
            imgCheckLayoutParams.rightMargin = 0;
            imgCheckLayoutParams.bottomMargin = 0;

            img_check.setLayoutParams(imgCheckLayoutParams);
        } else {
            RelativeLayout.LayoutParams imgCheckLayoutParams = (RelativeLayout.LayoutParams) img_check.getLayoutParams();
            // getDimension returns pixels as a float, so Math.round turns it into an int margin,
            // for example 10.5 becomes 11.
            imgCheckLayoutParams.rightMargin = Math.round(context.getResources().getDimension(R.dimen.picture_select_image_item_right_margin));
            imgCheckLayoutParams.bottomMargin = Math.round(context.getResources().getDimension(R.dimen.picture_select_image_item_bottom_margin));

            img_check.setLayoutParams(imgCheckLayoutParams);
        }
    }
}
