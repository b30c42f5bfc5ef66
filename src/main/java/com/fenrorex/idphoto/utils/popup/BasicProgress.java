/*
 * A progress dialog with a transparent window that shows an animated image loaded through Glide.
 * The Builder creates the dialog, inflates its layout and adds it as content. setText then reveals
 * and fills the message view on that layout.
 */
package com.fenrorex.idphoto.utils.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;

public class BasicProgress extends Dialog {
    private TextView tvPg;

    public BasicProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The view is looked up on every call, so this works only after create() has added the layout.
     * Calling it earlier finds no view.
     */
    public void setText(String title) {
        tvPg = findViewById(R.id.progress_text);
        tvPg.setVisibility(View.VISIBLE);
        tvPg.setText(title);
    }

    public static class Builder {
        private Activity mActivity;

        public Builder(Activity context) {
            this.mActivity = context;
        }

        public BasicProgress create() {
            // The DialogStyle theme is applied at construction and cannot be changed by the
            // Builder.
            final BasicProgress dialog = new BasicProgress(this.mActivity, R.style.DialogStyle);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets only the inflated layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            View layout = LayoutInflater.from(this.mActivity).inflate(R.layout.view_base_progress, null);
            // The layout spans the full window width and wraps its content height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView ivProgress = layout.findViewById(R.id.iv_progress);
            // Glide is bound to the activity, so the load follows that activity's lifecycle.
            Glide.with(mActivity).load(R.drawable.progress).into(ivProgress);

            return dialog;
        }

    }
}
