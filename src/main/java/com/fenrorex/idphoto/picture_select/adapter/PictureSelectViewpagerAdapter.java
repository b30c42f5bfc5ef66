/*
 * Pager adapter for a fixed two-page picker: page 0 is the album list fragment and page 1 the
 * image grid fragment, each created with its page index and a type argument. The fragments made in
 * getItem are kept in public fields for outside use. Pages the pager instantiates are tracked by
 * weak reference keyed by position and dropped again when the pager destroys them.
 */
package com.fenrorex.idphoto.picture_select.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.picture_select.activity.PictureGalleryOneActivity;
import com.fenrorex.idphoto.picture_select.fragment.PictureSelectAlbumFragment;
import com.fenrorex.idphoto.picture_select.fragment.PictureSelectFragmentBase;
import com.fenrorex.idphoto.picture_select.fragment.PictureSelectImagesFragment;

import java.lang.ref.WeakReference;

public class PictureSelectViewpagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references keep this map from holding destroyed fragments alive; the initial capacity
     * of 2 matches getCount.
     */
    private final SparseArrayCompat<WeakReference<PictureSelectFragmentBase>> pages = new SparseArrayCompat<>(2);
    public PictureSelectAlbumFragment albumFragment;
    public PictureSelectImagesFragment imageFragment;
    private PictureGalleryOneActivity activity;

    public PictureSelectViewpagerAdapter(FragmentManager fm, PictureGalleryOneActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate needs the activity as context, so without it no page is produced.
        if (activity == null) {
            return null;
        }
        if (position == 0) {
            albumFragment = (PictureSelectAlbumFragment) Fragment.instantiate(activity, PictureSelectAlbumFragment.class.getName());
            Bundle bundle = new Bundle();
            // The album fragment reads current_position back in onCreateView.
            bundle.putInt("current_position", position);
            bundle.putString("type", "change");
            albumFragment.setArguments(bundle);

            return albumFragment;
        } else if (position == 1) {
            imageFragment = (PictureSelectImagesFragment) Fragment.instantiate(activity, PictureSelectImagesFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putInt("current_position", position);
            bundle.putString("type", "change");
            imageFragment.setArguments(bundle);
            return imageFragment;
        } else {
            // Only positions 0 and 1 exist; any other index is logged to Crashlytics and yields no
            // fragment.
            FirebaseCrashlytics.getInstance().log("position:" + position);
            FirebaseCrashlytics.getInstance().recordException(new Exception("fragment position:" + position));
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // existing fragments are removed and recreated through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns either a restored fragment or a new one from getItem; the cast
        // below assumes every page is a PictureSelectFragmentBase.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            // save the appropriate reference depending on position
            pages.put(position, new WeakReference<>((PictureSelectFragmentBase) item));
        }
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the entry before the superclass destroys the fragment keeps pages limited to
        // live positions.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }
}
