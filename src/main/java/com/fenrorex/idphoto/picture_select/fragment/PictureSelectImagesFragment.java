/*
 * Shows a grid of pictures from a list passed to refreshImageList, either sorted by taken date
 * with a header row before each day or sorted by date added with no headers. setDateItem rebuilds
 * the displayed list mItems from the source list dataList, creates the adapter and sticky-header
 * decoration on first use, and otherwise just notifies the adapter. A two-finger pinch on the grid
 * changes the column count, which recomputes cell width and re-lays the grid. Tapping an unchecked
 * picture passes it to the hosting PictureGalleryOneActivity.
 */
package com.fenrorex.idphoto.picture_select.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.decoration.RecyclerSectionItemDecoration;
import com.fenrorex.idphoto.event_bus.BusProvider;
import com.fenrorex.idphoto.picture_select.activity.PictureGalleryOneActivity;
import com.fenrorex.idphoto.picture_select.adapter.PictureSelectImageAdapter;
import com.fenrorex.idphoto.picture_select.holder.PictureImageDateHolder;
import com.fenrorex.idphoto.picture_select.holder.PictureImageItemHolder;
import com.fenrorex.idphoto.utils.ContentResolverUtil;
import com.fenrorex.idphoto.utils.FormatterUtil;
import com.fenrorex.idphoto.utils.SizeUtil;
import com.fenrorex.idphoto.view.AnimatingRecyclerFileListView;
import com.fenrorex.idphoto.view.CheckableImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class PictureSelectImagesFragment extends PictureSelectFragmentBase {
	public enum SORT{
		TAKEN_DATE,
		RECENT_ADD
	}
	/**
	 * Static, so the chosen sort mode is shared by every instance and outlives a recreated
	 * fragment while the process lives.
	 */
	public static SORT	sort	= SORT.TAKEN_DATE;

	private View view;
	/**
	 * Source pictures as last passed to refreshImageList; mItems below is the displayed list,
	 * which copies these and may add date header entries.
	 */
	private ArrayList<PictureDto> dataList = new ArrayList<>();

	private PictureSelectImageAdapter imageAdapter;
	private ArrayList<PictureDto> mItems = new ArrayList<>();
	public  GridLayoutManager mGridManager;
	
	/**
	 * Starting column count, changed one step at a time by pinching; applyGridColumns rejects
	 * values of zero or less.
	 */
	private int	mColumns = 4;
	private int itemPicWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	private AnimatingRecyclerFileListView recycler_view;
	private FrameLayout btn_ca_top_sort;
	public CheckableImageView ca_top_sort;
	public RelativeLayout rl_date_root;
	private RecyclerSectionItemDecoration sectionItemDecoration;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_picture_select_image, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		recycler_view = view.findViewById(R.id.recycler_view);

		btn_ca_top_sort = view.findViewById(R.id.btn_ca_top_sort);
		ca_top_sort = view.findViewById(R.id.ca_top_sort);
		rl_date_root = view.findViewById(R.id.rl_date_root);
		// Restores the checkbox from the static sort mode, so it matches after the fragment is
		// recreated.
		ca_top_sort.setChecked(sort == SORT.RECENT_ADD);
		btn_ca_top_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSort();
			}
		});

		mGridManager = new GridLayoutManager(getActivity(), mColumns);
		recycler_view.setLayoutManager(mGridManager);
		recycler_view.setItemAnimator(new DefaultItemAnimator());

		// Each scale event averages the running factor with the new one, e.g. from 1 with factor
		// 1.2 it becomes (1 + 1.2) / 2 = 1.1, which counts as spreading the fingers.
		final ScaleGestureDetector detector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
			float beginFactor = 1;
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				beginFactor = 1;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleGap = detector.getScaleFactor();
				beginFactor += scaleGap;
				beginFactor /= 2f; //smoother
				Log.d("test", "beginFactor : " + beginFactor);
				if (beginFactor > 1) {
					// lockCheck lets at most one column change be scheduled per 500 ms; the change
					// runs when the delay ends and then clears the lock.
					if (!lockCheck) {
						lockCheck = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								lockCheck = false;
								setScaleUp();
							}
						}, 500);
					}
				} else if (beginFactor < 1) {
					if (!lockCheck) {
						lockCheck = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								lockCheck = false;
								setScaleDown();
							}
						}, 500);
					}
				}

				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {

			}
		});
		recycler_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Single-finger touches and touches during a grid animation return false, so
				// normal scrolling still reaches the RecyclerView.
				if (event.getPointerCount() <= 1 || recycler_view.getAnimating()) {
					return false;
				}

				return detector.onTouchEvent(event);
			}
		});

		calItemWidth();
	}

	/**
	 * Screen width minus one margin per column plus one, split evenly, e.g. 1080 px wide, 8 px
	 * margin, 4 columns gives (1080 - 40) / 4 = 260 px.
	 */
	private void calItemWidth() {
		int[] size = SizeUtil.getScreenSize(getContext());
		float widthMargin = getContext().getResources().getDimension(R.dimen.picture_select_image_item_margin);
		itemPicWidth = (int) ((size[0] - ((mColumns + 1) * widthMargin)) / mColumns);
	}

	/**
	 * The adapter shares mItems, so setDateItem's in-place rebuild is what the grid shows after
	 * notifyDataSetChanged.
	 */
	private PictureSelectImageAdapter createImageAdapter() {
		return new PictureSelectImageAdapter(recycler_view, mItems,
				new PictureSelectImageAdapter.CustomAdapter() {
					@Override
					public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
						if (viewType == PictureSelectImageAdapter.VIEW_ITEM) {
							View v = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.item_picture_select_image_item, null);
							return new PictureImageItemHolder(v, itemPicWidth, mColumns, getContext());
						} else if (viewType == PictureSelectImageAdapter.VIEW_DATE) {
							View v =  LayoutInflater.from(parent.getContext())
									.inflate(R.layout.view_act_date_list_item, null);

							return new PictureImageDateHolder(v);
						}

						// Any view type other than picture or date gets no holder.
						return null;
					}

					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
						final PictureDto item = mItems.get(position);
						boolean isChecked = item.isChecked;
						if (item.isTitle) {
							// Recent-added mode removes header entries in setDateItem, so this
							// branch has nothing to bind.
							if (sort == SORT.RECENT_ADD) {

							} else if (sort == SORT.TAKEN_DATE) {
								PictureImageDateHolder headerHolder = (PictureImageDateHolder) holder;
								headerHolder.tv_top_date.setText(item.takenDateTimeConv);
							}

						} else {
							PictureImageItemHolder iHolder = (PictureImageItemHolder) holder;

							//set Layout
							iHolder.initLayout(itemPicWidth, mColumns, getContext());
							RequestBuilder<Bitmap> builder = null;
							FragmentActivity act = getActivity();
							// The cache signature joins path and DATE_MODIFIED, so a file edited
							// in place gets a fresh Glide cache entry; with no media store row,
							// the current time is used and that load never reuses the cache.
							Cursor c = ContentResolverUtil.getImageCursor(act, item.img_path);
							if (c != null && c.moveToNext()) {
								String modify_date = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
								builder = Glide.with(act)
										.asBitmap()
										.signature(new ObjectKey(item.img_path + modify_date));
								c.close();
							} else {
								if (c != null) {
									c.close();
								}
								builder = Glide.with(act)
										.asBitmap()
										.signature(new ObjectKey(System.currentTimeMillis()));
							}
							// thumbnail(.1f) shows a tenth-size version first while the full
							// bitmap loads.
							builder
									.load(item.img_path)
									.placeholder(R.drawable.icon_album_no_image)
									.error(R.drawable.icon_album_no_image)
									.thumbnail(.1f)
									.into(iHolder.img_item);

							iHolder.img_check.setSelected(isChecked);
							iHolder.layout_parent.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Taps on already checked pictures do nothing; an unchecked
									// one is added to the activity's selection and the save button
									// text is enabled.
									if (!item.isChecked) {
										((PictureGalleryOneActivity) getActivity()).setImageAdd(item);
										((PictureGalleryOneActivity) getActivity()).setEnableBtnSaveText(true);
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Shared by both pinch directions, so a pending zoom-in blocks a zoom-out until it has run.
	 */
	private boolean lockCheck = false;

	/**
	 * Spreading the fingers lowers the column count, e.g. 4 to 3, giving larger cells.
	 */
	private void setScaleUp() {
		if (recycler_view == null)
			return;

		changeGridViewColumns(mColumns - 1);
	}

	/**
	 * Pinching in raises the column count, e.g. 4 to 5; no upper limit is checked.
	 */
	private void setScaleDown() {
		if (recycler_view == null)
			return;

		changeGridViewColumns(mColumns + 1);
	}

	private void changeGridViewColumns(int columns) {
		applyGridColumns(columns);
	}

	private void applyGridColumns(int columns) {
		// Zero or fewer columns are ignored, so pinching out at one column leaves the grid
		// unchanged.
		if (columns <= 0) {
			return;
		}

		boolean needToReset = false;

		if ((mColumns == 6 && columns == 8) || (mColumns == 8 && columns == 6)) {
			needToReset = true;
		}

		// Stored before setDateItem and calItemWidth run, so both see the new count.
		mColumns = columns;

		if (needToReset) {
			setDateItem();
		}

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Normally the manager already exists from onActivityCreated and only its span count
		// changes.
		if (mGridManager == null) {
			mGridManager = new GridLayoutManager(getActivity(), columns);
			recycler_view.setLayoutManager(mGridManager);
		} else {
			mGridManager.setSpanCount(columns);
		}

		// Width is recomputed before setItemState, so visible cells resize to the new column
		// count; animateAll then plays the layout change.
		if (imageAdapter != null) {
			calItemWidth();
			imageAdapter.setItemState();
		}
		recycler_view.animateAll();
	}

	/**
	 * Returns early when detached or when there is no data, leaving the previous list on screen.
	 */
	private void setDateItem() {
		if (getActivity() == null) {
			return;
		}

		if (dataList == null || dataList.size() == 0) {
			return;
		}

		if (mItems == null) {
			mItems = new ArrayList<>();
		} else {
			mItems.clear();
			mItems.addAll(dataList);
		}

		// Inserting a header at i shifts the current picture to i + 1, which the next pass
		// revisits; its day now equals lastTitle, so no second header is added. Example: A and B
		// on day 1, C on day 2 become [header1, A, B, header2, C].
		if (sort == SORT.TAKEN_DATE) {
			PictureDto.sortTakenDate(mItems);

			String lastTitle = "";
			for (int i = 0; i < mItems.size(); i++) {
				PictureDto picture = mItems.get(i);
				// takenDateTime must hold a decimal long; otherwise parseLong throws
				// NumberFormatException.
				String dateStr = FormatterUtil.millToDateDay(getActivity(), Long.parseLong(picture.takenDateTime));
				picture.takenDateTimeConv = dateStr;
				if (!lastTitle.equals(dateStr)) {
					PictureDto date = new PictureDto();
					date.isTitle = true;
					date.takenDateTimeConv = dateStr;
					mItems.add(i, date);

					lastTitle = dateStr;
				}
			}

		} else if (sort == SORT.RECENT_ADD) {
			// The list was just copied from dataList, so this loop drops only header entries that
			// dataList itself contains.
			PictureDto.sortDateAdded(mItems);
			Iterator<PictureDto> it = mItems.iterator();
			while (it.hasNext()) {
				PictureDto item = it.next();
				if (item.isTitle) {
					it.remove();
				}
			}
		}

		// Later calls reuse the adapter and decoration; the first call creates both and wires the
		// date bar tap to the sticky header.
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		} else {
			imageAdapter = createImageAdapter();
			recycler_view.setAdapter(imageAdapter);

			sectionItemDecoration = new RecyclerSectionItemDecoration(recycler_view, imageAdapter, rl_date_root);
			rl_date_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sectionItemDecoration.setStickyHeader();
				}
			});

			recycler_view.addItemDecoration(sectionItemDecoration);
		}
	}

	/**
	 * A null list is stored but leaves the display as it was.
	 */
	public void refreshImageList(ArrayList<PictureDto> imageList) {
		dataList = imageList;
		if (dataList != null) {
			setDateItem();
		}
	}

	/**
	 * Redraws the first row whose path matches; an empty path matches nothing. The adapter must
	 * already exist, i.e. setDateItem has run with data.
	 */
	public void refreshImageItem(PictureDto picture) {
		for (int i = 0; i < mItems.size(); i++) {
			if (TextUtils.isEmpty(picture.img_path))
				continue;
			if (picture.img_path.equals(mItems.get(i).img_path)) {
				imageAdapter.notifyItemChanged(i);
				return;
			}
		}
	}

	/**
	 * The checkbox follows the new static mode, the floating date bar is hidden in recent-added
	 * mode, the list is rebuilt and the grid returns to the top.
	 */
	public void toggleSort() {
		if (sort == SORT.RECENT_ADD) {
			sort = SORT.TAKEN_DATE;
		} else {
			sort = SORT.RECENT_ADD;
		}

		boolean toggle = sort == SORT.RECENT_ADD;
		ca_top_sort.setChecked(toggle);

		if (toggle) {
			sort = SORT.RECENT_ADD;
			rl_date_root.setVisibility(View.GONE);
		} else {
			sort = SORT.TAKEN_DATE;
			rl_date_root.setVisibility(View.VISIBLE);
		}
		setDateItem();
		mGridManager.scrollToPosition(0);
	}
}
