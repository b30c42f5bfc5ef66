/*
 * Common base for the picker's tab fragments, holding the pager adapter that setParentAdapter
 * passes in so subclasses can reach it.
 */
package com.fenrorex.idphoto.picture_select.fragment;

import androidx.fragment.app.Fragment;

import com.fenrorex.idphoto.picture_select.adapter.PictureSelectViewpagerAdapter;

public class PictureSelectFragmentBase extends Fragment {
    protected PictureSelectViewpagerAdapter viewpagerAdapter;

    public void setParentAdapter(PictureSelectViewpagerAdapter adapter) {
        this.viewpagerAdapter = adapter;
    }
}
