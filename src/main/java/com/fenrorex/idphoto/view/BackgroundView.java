/*
 * Image view that keeps the creating context; its single constructor calls init, which is empty,
 * so it draws like a plain AppCompatImageView.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenrorex.idphoto.data.edit.BackgroundDto;

public class BackgroundView extends AppCompatImageView {

    private Context mCtx;
    private BackgroundDto mDto;

    public BackgroundView(Context context) {
        super(context);
        this.mCtx = context;
        init();
    }

    public void init() {
    }
}
