/*
 * RecyclerView adapter that holds only the list of colour ints and gives its size as the item
 * count. Creating and binding rows is handed to the caller's CustomAdapter, which gets the
 * position and can look up the colour itself. Every position reports the same view type.
 */
package com.fenrorex.idphoto.utils.colorpicker;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ColorPickerAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes the caller makes to the list are reflected in getItemCount,
     * though RecyclerView still has to be notified of them.
     */
    protected ArrayList<Integer> arrayColor;
    public final int VIEW_ITEM = 1;

    protected final CustomAdapter customAdapter;
    public interface CustomAdapter{
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        void onBindViewHolder(RecyclerView.ViewHolder holder, final int position);
    }

    public ColorPickerAdapter(ArrayList<Integer> arrayColor, CustomAdapter customAdapter)
    {
        this.arrayColor = arrayColor;

        this.customAdapter = customAdapter;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return customAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        customAdapter.onBindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return arrayColor.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, so CustomAdapter.onCreateViewHolder always receives viewType 1.
        return VIEW_ITEM;
    }
}
