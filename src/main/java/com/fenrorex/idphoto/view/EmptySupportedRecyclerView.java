/*
 * Plain RecyclerView with the three standard view constructors, so it can be created in code or
 * inflated from a layout, with or without a default style.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base RecyclerView of AnimatingRecyclerFileListView.
 */
public class EmptySupportedRecyclerView extends RecyclerView {
    public EmptySupportedRecyclerView(Context context) {
        super(context);
    }

    public EmptySupportedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptySupportedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
