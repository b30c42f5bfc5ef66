/*
 * Album tab of the picture picker: one row per folder shows its name, picture count and thumbnail,
 * and tapping a row passes the folder name to the hosting PictureGalleryOneActivity.
 * onActivityCreated sets up the list, but rows appear only after refreshAlbumList supplies a
 * folder list, which builds a fresh adapter over it. The fragment stays registered with the event
 * bus from onCreate until onDestroy.
 */
package com.fenrorex.idphoto.picture_select.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.FolderDto;
import com.fenrorex.idphoto.event_bus.BusProvider;
import com.fenrorex.idphoto.picture_select.activity.PictureGalleryOneActivity;
import com.fenrorex.idphoto.picture_select.adapter.PictureSelectAlbumAdapter;
import com.fenrorex.idphoto.picture_select.holder.PictureAlbumHolder;
import com.fenrorex.idphoto.utils.ContentResolverUtil;

import java.util.ArrayList;

public class PictureSelectAlbumFragment extends PictureSelectFragmentBase {
    public static final String TAG = "PictureSelectAlbumFragment";
    protected int currentPosition;
    private View view;
    private RecyclerView recycler_view;
    private PictureSelectAlbumAdapter albumAdapter;
    private boolean isCloud = false;
    private ArrayList<FolderDto> mFolderArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events still reach the fragment while
        // its view is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_picture_select_album, container, false);
        // Assumes arguments were set, as the pager adapter does; a fragment created without
        // arguments fails here.
        currentPosition = this.getArguments().getInt("current_position");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When detached there is no activity to set the list mode on, so setup stops and
        // recycler_view stays null.
        if (getActivity() == null) {
            return;
        }
        ((PictureGalleryOneActivity) getActivity()).setListMode(PictureGalleryOneActivity.ImageMode.DEVICE);

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }


    private PictureSelectAlbumAdapter createAlbumAdapter() {
        return new PictureSelectAlbumAdapter(mFolderArray, new PictureSelectAlbumAdapter.CustomAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_select_album, null);
                return new PictureAlbumHolder(itemView);
            }

            private String getFolderName(FolderDto folder) {
                // Label such as "Camera (12)", built from the folder name and its picture count.
                return folder.name + " (" + folder.count + ")";
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                PictureAlbumHolder vh = (PictureAlbumHolder) holder;
                final FolderDto item = mFolderArray.get(position);

                vh.text_desc.setText(getFolderName(item));
                // DATE_MODIFIED of the first image row for the folder path goes into the Glide
                // cache signature with the path, so a cached thumbnail is reused only until that
                // date changes.
                Cursor cursor = ContentResolverUtil.getImageCursor(getActivity(), item.path);
                RequestBuilder<Bitmap> builder;
                if (cursor != null && cursor.moveToNext()) {
                    String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    builder = Glide.with(getActivity()).asBitmap().signature(new ObjectKey(item.path + dateModified));
                } else {
                    // no image row found: use the current time as signature
                    builder = Glide.with(getActivity()).asBitmap().signature(new ObjectKey(System.currentTimeMillis()));
                }
                // The cursor is only needed for the date, so it is closed before the load starts;
                // a null cursor means the query gave no result.
                if (cursor != null) {
                    cursor.close();
                }

                // A 10% size thumbnail shows first; the placeholder appears while loading and the
                // empty-album icon if the load fails.
                builder.load(item.path)
                        .placeholder(R.drawable.icon_album_no_image)
                        .error(R.drawable.icon_album_no_image_empty)
                        .thumbnail(0.1f)
                        .into(vh.img_thumbnail);

                vh.layout_root_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is fetched at click time because the fragment may have been
                        // detached since binding; a finishing activity ignores the tap.
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (activity instanceof PictureGalleryOneActivity) {
                            ((PictureGalleryOneActivity) activity).setAlbumSelect(item.name);
                        }
                    }
                });

            }
        });
    }

    // public function
    public void refreshAlbumList(boolean isCloud, ArrayList<FolderDto> mFolderArray) {
        // Must run after onActivityCreated, since it sets an adapter on recycler_view. The list is
        // kept by reference, so later changes by the caller are read at bind time.
        this.isCloud = isCloud;
        this.mFolderArray = mFolderArray;
        // A new adapter is built each time so that both its item count and the binding callback
        // use the new list.
        albumAdapter = createAlbumAdapter();
        recycler_view.setAdapter(albumAdapter);
    }
}
