/*
 * Reads every image row from the media store once and groups the pictures by folder for a gallery
 * picker. Each row becomes a PictureDto with path, timestamps and size, filling in defaults or
 * reading the file header when columns are empty. Pictures are added to one flat list and to a
 * per-folder map; both are sorted afterwards, a FolderDto is made per folder in folder-name order,
 * and an "all pictures" folder is put first. The public lists are filled as a side effect of
 * getPathOfAllImages and read later by callers.
 */
package com.fenrorex.idphoto.camera_preview.process;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.FolderDto;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.utils.ContentResolverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class GalleryManager {

	private String TAG = GalleryManager.class.getSimpleName();

	private Context mContext;

	// all images
	public ArrayList<PictureDto> mAllImageArray = new ArrayList<>();

	// path 폴더명, Picture 사진 정보
	private HashMap<String, ArrayList<PictureDto>> mPictureMap = new HashMap<>();

	// 폴더 정보들
	public ArrayList<FolderDto> mFolderArray = new ArrayList<>();

	/**
	 * DATE_ADDED is stored in seconds while DATE_TAKEN is in milliseconds; appending "000" lines
	 * the two up as text, e.g. "123" becomes "123000".
	 */
	private String STR_THOUSAND = "000";

	public GalleryManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the sorted list of all pictures, or null if any step throws; in that case the fields
	 * may already hold part of the results.
	 */
	public ArrayList<PictureDto> getPathOfAllImages(final Activity activity) {

		Cursor cursor = null;
		try {

			cursor = ContentResolverUtil.getImageCursor(activity);

			while (cursor.moveToNext()) {

				// 이미지 경로
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

				// 기기 저장 시간
				String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

				// 가로 크기
				String width = cursor.getString(cursor.getColumnIndex("width"));

				// 세로 크기
				String height = cursor.getString(cursor.getColumnIndex("height"));

				// 촬영 시간
				String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));


				PictureDto pictureDto = new PictureDto();

				pictureDto.img_path = imagePath;

				// Thirteen zeros match the digit count of a millisecond timestamp and stand for
				// "no date"; isTaken records which case applied.
				if(!TextUtils.isEmpty(dateTaken)){
					pictureDto.takenDateTime = dateTaken;
					pictureDto.isTaken = true;
				}else{
					pictureDto.isTaken = false;
					pictureDto.takenDateTime = "0000000000000";
				}

				if(!TextUtils.isEmpty(dateAdded)){
					pictureDto.dateAdded = dateAdded + STR_THOUSAND;
				}else{
					pictureDto.dateAdded = "0000000000000";
				}

				// When the media store lacks a size, only the image header is decoded
				// (inJustDecodeBounds), so no pixel memory is used; an undecodable file leaves
				// outWidth and outHeight at -1.
				if(!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)){
					pictureDto.width = width;
					pictureDto.height = height;
				}else{
					try {
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, bitmapOptions);
						pictureDto.width = bitmapOptions.outWidth + "";
						pictureDto.height = bitmapOptions.outHeight + "";
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

				// Without a bucket name, the folder is the last segment of the parent directory,
				// e.g. "/a/b/Camera/x.jpg" gives "Camera".
				if(TextUtils.isEmpty(folderName)){
					File file = new File(pictureDto.img_path);

					String parent = file.getParent();

					String[] psplit = parent.split("/");

					folderName = psplit[psplit.length - 1];
				}

				/* mPictureMap */
				if (mPictureMap.containsKey(folderName)) {
					ArrayList<PictureDto> pictureArray = mPictureMap.get(folderName);

					pictureArray.add(pictureDto);

					mPictureMap.put(folderName, pictureArray);
				} else {
					ArrayList<PictureDto> pictureArray = new ArrayList<>();

					pictureArray.add(pictureDto);

					mPictureMap.put(folderName, pictureArray);
				}

				/* mAllImageArray */
				mAllImageArray.add(pictureDto);
			}


			/* mAllImageArray */
			Collections.sort(mAllImageArray);

			/* mPictureMap */
			TreeMap<String, ArrayList<PictureDto>> treeMap = new TreeMap<>(mPictureMap);

			// The TreeMap orders folder names alphabetically, and its lists are the same objects
			// held in mPictureMap, so sorting them here sorts both.
			Set<String> keys = treeMap.keySet();
			for (String folderName : keys) {
				ArrayList<PictureDto> pictureArray = treeMap.get(folderName);
				if (pictureArray != null)
					Collections.sort(pictureArray);

				treeMap.put(folderName, pictureArray);
			}

			/* mFolderArray */
			keys = treeMap.keySet();
			// Every list here has at least one picture, so get(0) is valid; the folder's cover
			// path is its first picture after sorting.
			for (String folderName : keys) {
				ArrayList<PictureDto> pictureArray = treeMap.get(folderName);

				FolderDto folderDto = new FolderDto();
				folderDto.name = folderName;
				folderDto.count = pictureArray.size();
				folderDto.path = pictureArray.get(0).img_path;

				mFolderArray.add(folderDto);
			}

			/* ============================= 전체 사진 폴더 추가 ============================= */
			String allPictureFolderName = mContext.getString(R.string.all_picture_folder_name);
			// The combined folder is added only when at least one image exists, and it is inserted
			// at index 0 so it always comes before the named folders.
			if (mAllImageArray != null && mAllImageArray.size() > 0) {
				mPictureMap.put(allPictureFolderName, mAllImageArray);

				FolderDto folderDto = new FolderDto();
				folderDto.name = allPictureFolderName;
				folderDto.count = mAllImageArray.size();
				folderDto.path = mAllImageArray.get(0).img_path;

				mFolderArray.add(0, folderDto);
			}

		} catch (Exception e) {
			e.printStackTrace();

			return null;
		} finally {
			// The cursor is closed on every path, including the early null return.
			if (cursor != null) {
				cursor.close();
			}
		}
		return mAllImageArray;

	}
}
