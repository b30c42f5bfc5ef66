/*
 * Single-image picker that loads the device gallery in the background, groups pictures into
 * folders and shows them on a two-page pager (page 0 lists folders, page 1 shows one folder's
 * images). ImageTask fills the shared lists and map that SelectItem later reads when a folder is
 * tapped. setImageAdd keeps exactly one selection by unchecking the previous picture by path.
 * actionSave checks the selection against minimum pixel sizes read from preferences, then
 * InsertPicList stores it for the session and returns it to the caller as RESULT_OK.
 */
package com.fenrorex.idphoto.picture_select.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.FolderDto;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.picture_select.adapter.PictureSelectViewpagerAdapter;
import com.fenrorex.idphoto.root.NaviActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.ContentResolverUtil;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.exif.ExifUtils;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.SwipeViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class PictureGalleryOneActivity extends NaviActivity {

	private String TAG = PictureGalleryOneActivity.class.getSimpleName();

	public static final String FINAL_SELECTED_IMAGE = "finalSelectedImage";
	/**
	 * Static, so the mode is shared by every instance; init sets it to DEVICE.
	 */
	public static ImageMode imgMode = ImageMode.NONE;
	
	private SwipeViewPager view_pager;
	private PictureSelectViewpagerAdapter mAdapter;

	protected final int RESULT_LOGIN = 6331;

	/** 전체 이미지 리스트 */
	private ArrayList<PictureDto> mAllImageArray = new ArrayList<PictureDto>();
	/** 전체 폴더 리스트*/
	public ArrayList<FolderDto>mFolderArray = new ArrayList<FolderDto>();
	/** 선택한 폴더의 이미지 리스트 */
	private ArrayList<PictureDto> mAlbumImageArray = new ArrayList<PictureDto>();

	/**
	 * Folder name to that folder's pictures. The objects are the same PictureDto instances held in
	 * mAllImageArray, so an isChecked change made through one list shows in the other.
	 */
	private HashMap<String,ArrayList<PictureDto>> mPictureMap = new HashMap<>();

	/** 마지막 선택한 이미지 1개 */
	private PictureDto finalSelectedImage;

	/**
	 * True while a save is in progress or a size warning is open, so a second tap on save shows
	 * the select-picture popup instead of saving twice.
	 */
	private boolean isNext = false;
	private BasketDao basketDao;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_one);

		sessionId = getIntent().getStringExtra("sessionId");
		basketDao = new BasketDao(getApplicationContext());
		//초기 init수행
		naviSelectInit();
		setNaviTitle(getString(R.string.picture_gallery_picture_select));
		btn_left.setOnClickListener(view -> onBackPressed());
		btn_save_text.setOnClickListener(view -> actionSave());
		init();
		sendAnalytics("사진교체");
		setEnableBtnSaveText(false);

	}

	/**
	 * The button stays clickable either way; only its opacity changes.
	 */
	public void setEnableBtnSaveText(boolean isEnable){
		if (isEnable){
			btn_save_text.setAlpha(1.0f);
		}else{
			btn_save_text.setAlpha(0.5f);
		}

	}

	private void init() {
		view_pager = (SwipeViewPager) findViewById(R.id.view_pager);
		mAdapter = new PictureSelectViewpagerAdapter(getSupportFragmentManager(), this);
		view_pager.setAdapter(mAdapter);
		imgMode = ImageMode.DEVICE;
	}

	public void setListMode(ImageMode imageMode) {
		imgMode = imageMode;

		if (imageMode == ImageMode.DEVICE)
			new ImageTask().execute();
		else if (imageMode == ImageMode.FENROREX_CLOUD) {
		}
	}


	public void setAlbumSelect(String folderName) {
		new SelectItem(folderName).execute();
	}

	/**
	 * Single selection: the old pick is unchecked by path, a copy of the new one is kept, and the
	 * shown item is checked. Always returns true.
	 */
	public boolean setImageAdd(PictureDto img) {
		if (finalSelectedImage != null) {
			deleteImageFromMain(finalSelectedImage);
		}

		finalSelectedImage = img.copy();
		img.isChecked = true;
		mAdapter.imageFragment.refreshImageItem(img);
		return true;
	}

	/**
	 * Finds the picture by case-insensitive path in the full list, so the item is unchecked
	 * wherever it is shown. Does nothing if no path matches.
	 */
	public boolean deleteImageFromMain(PictureDto img) {
		PictureDto findImg = null;
		for (PictureDto image : mAllImageArray) {
			if (image.img_path.equalsIgnoreCase(img.img_path)) {
				findImg = image;
				break;
			}
		}
		if (findImg != null) {
			findImg.isChecked = false;
			mAdapter.imageFragment.refreshImageItem(findImg);
		}

		return true;
	}

	protected class ImageTask extends	AsyncTask<Void, Void, Boolean> {

		public ImageTask() {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AndroidUtils.showProgress(PictureGalleryOneActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getPathOfAllImages();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Page 0 is the folder list, so a successful reload jumps back there.
			if (result && view_pager != null) {
				view_pager.setCurrentItem(0);
				if (mAdapter != null && mAdapter.albumFragment != null)
					//앨범 리스트를 갱신한다.
					mAdapter.albumFragment.refreshAlbumList(false,mFolderArray);
			}
			AndroidUtils.dismissProgress();
		}
	}

	/**
	 * 폴더 선택시 호출되는 AsyncTask
	 */
	class SelectItem extends AsyncTask<Void, Void, Void> {
		private final String name;

		public SelectItem(String name) {
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AndroidUtils.showProgress(PictureGalleryOneActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An unknown name leaves mAlbumImageArray as it was, so the previous folder's images
			// are shown again.
			if (mPictureMap.containsKey(name)) {
				mAlbumImageArray = mPictureMap.get(name);
				// The map's lists survive folder switches, so the current pick is re-marked by
				// path when its folder is reopened.
				if (finalSelectedImage != null) {
					for (PictureDto img : mAlbumImageArray) {
						if (finalSelectedImage.img_path.equalsIgnoreCase(img.img_path)) {
							img.isChecked = true;
							break;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Page 1 is the image grid for the chosen folder.
			view_pager.setCurrentItem(1);

			mAdapter.imageFragment.refreshImageList(mAlbumImageArray);

			AndroidUtils.dismissProgress();
		}
	}


	/**
	 * 사진갤러리에 있는 사진들을 모두 가져오는 메서드
	 */
	private boolean getPathOfAllImages() {

		// Clears all three collections so a reload doesn't duplicate folders or pictures.
		if (mAllImageArray.size() != 0) {
			mAllImageArray.clear();
		}
		if (mFolderArray.size() != 0) {
			mFolderArray.clear();
		}
		if (mPictureMap.size() != 0) {
			mPictureMap.clear();
		}

		Cursor cursor = null;
		try {
			cursor = ContentResolverUtil.getImageCursor(this);
			// Any exception here is caught below, including a null cursor, and makes the method
			// return false.
			while (cursor.moveToNext()) {


				//획득한 데이터 (path)를 String 객체에 저장
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String date_added = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
				String date_taken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
				String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));

				PictureDto data = new PictureDto();
				data.img_path = path;

				if (!TextUtils.isEmpty(date_taken)) {
					data.takenDateTime = date_taken;
					data.isTaken = true;
				} else {
					data.isTaken = false;
					data.takenDateTime = "000";
				}

				if (!TextUtils.isEmpty(date_added)) {
					// MediaStore reports DATE_ADDED in seconds, so appending "000" turns it into a
					// millisecond string; for example "123" becomes "123000".
					data.dateAdded = date_added + "000";
				} else {
					data.dateAdded = "000";
				}

				if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)){
					data.width = width;
					data.height = height;
				}else {
					// inJustDecodeBounds reads only the header for the size, without loading the
					// pixels. If the file can't be decoded, outWidth and outHeight are -1.
					try {
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						bmpFactoryOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, bmpFactoryOptions);
						data.width = bmpFactoryOptions.outWidth + "";
						data.height = bmpFactoryOptions.outHeight + "";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				//폴더이름이 null일경우 parentDirName을 붙여준다.
				if (TextUtils.isEmpty(albumName)) {
					String parentDirName = new File(data.img_path).getParent();
					albumName = parentDirName.split("/")[parentDirName.split("/").length - 1];
				}

				if (mPictureMap.containsKey(albumName)) {
					ArrayList<PictureDto> pictureDtoList = mPictureMap.get(albumName);
					if (pictureDtoList != null) {
						pictureDtoList.add(data);
						mPictureMap.put(albumName, pictureDtoList);
					}
				} else {
					ArrayList<PictureDto> pictureDtoList = new ArrayList<>();
					pictureDtoList.add(data);
					mPictureMap.put(albumName, pictureDtoList);
				}

				mAllImageArray.add(data);
			}



			// The TreeMap orders folder names by String order. Its lists are the same objects as
			// in mPictureMap, so sorting them here also reorders what SelectItem reads later.
			TreeMap<String, ArrayList<PictureDto>> sorted = new TreeMap<>(mPictureMap);
			Set<String> keySet = sorted.keySet();
			for (String key : keySet) {
				ArrayList<PictureDto> pictureDtoList = sorted.get(key);
				if (pictureDtoList != null) {
					Collections.sort(pictureDtoList);
				}
				sorted.put(key, pictureDtoList);
			}

			Set<String> folderKeySet = sorted.keySet();
			for (String key : folderKeySet) {
				ArrayList<PictureDto> pictureDtoList = sorted.get(key);
				FolderDto dto = new FolderDto();
				dto.name = key;
				if (pictureDtoList != null) {
					dto.count = pictureDtoList.size();
					// Takes the first picture after sorting, so that folder's path depends on the
					// PictureDto ordering.
					dto.path = pictureDtoList.get(0).img_path;
				}
				mFolderArray.add(dto);
			}



			//전체 사진 폴더를 추가해준다.
			if (mAllImageArray != null && mAllImageArray.size() > 0) {
				String folderTitle = getString(R.string.all_picture_folder_name);
				PictureDto.sortDateAdded(mAllImageArray);
				mPictureMap.put(folderTitle, mAllImageArray);
				FolderDto dto = new FolderDto();
				dto.name = folderTitle;
				dto.count = mAllImageArray.size();
				dto.path = mAllImageArray.get(0).img_path;
				mFolderArray.add(0, dto);
			}


			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}


	private void actionSave() {
		ExifUtils.setExifInfo(finalSelectedImage);

		if (finalSelectedImage == null || isNext) {
			PopupUtil.showBasicPopup(this, getString(R.string.picture_gallery_select_picture),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
		} else {
			isNext = true;

			String width = finalSelectedImage.width;
			String height = finalSelectedImage.height;

			String jsonString = PrefUtil.getPrefDataJson(this, AppData.data_gallery_image);
			Gson gson = new Gson();
			ResponseUpdateCheck.Gallery_image gallery_image = gson.fromJson(jsonString, ResponseUpdateCheck.Gallery_image.class);

			// Each limit is checked on its own: width first, then height. For example, with a
			// limit of "600" and a width of "480", the width message is shown. Closing the dialog
			// clears isNext so the user can pick again.
			if (Integer.parseInt(gallery_image.imageX.pixel) > Integer.parseInt(width)) {
				new PopupMarkDialog(this, gallery_image.imageX.msg, this.getResources().getString(R.string.zx_ok), true, view -> isNext = false).show();
			} else if (Integer.parseInt(gallery_image.imageY.pixel) > Integer.parseInt(height)) {
				new PopupMarkDialog(this, gallery_image.imageY.msg, this.getResources().getString(R.string.zx_ok), true, view -> isNext = false).show();
			} else {

				new InsertPicList().execute();
			}

		}


	}



	@Override
	public void onBackPressed() {

		// Page 1 goes back to the folder list, and page 0 closes the screen.
		if (view_pager != null && mAdapter != null) {
			int index = view_pager.getCurrentItem();
			if (index == 0) {
				finish();
			} else if (index == 1) {
				view_pager.setCurrentItem(index-1);
			}
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void insertPicListFromDB() {
		if (TextUtils.isEmpty(sessionId)) {
			return;
		}

		if (finalSelectedImage == null) {
			return;
		}

		// Deletes the session's previous selection before inserting the new one.
		basketDao.appDB.deleteSelectedPicture(sessionId);
		basketDao.appDB.insertSelectedPicture(sessionId, finalSelectedImage);
	}



	/**
	 * Runs the database write off the main thread, then returns the chosen picture.
	 */
	private class InsertPicList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AndroidUtils.showProgress(PictureGalleryOneActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			insertPicListFromDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isNext = false;

			AndroidUtils.dismissProgress();

			// The result is set even when sessionId was empty and nothing was written.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(FINAL_SELECTED_IMAGE, finalSelectedImage);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);

			finish();
		}
	}


	public enum ImageMode {
		NONE, DEVICE, FENROREX_CLOUD
	}

}
