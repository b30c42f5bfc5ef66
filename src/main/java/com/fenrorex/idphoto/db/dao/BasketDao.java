/*
 * Maps BasketDto objects to rows of the BASKET SQLite table obtained from AppDB, with UNIQUE_ID as
 * the key. Insert and update first run an existence check through AppDB.isEmptyCheck, so insert
 * only adds an id that is not yet stored and update only rewrites one that is. Reads build SQL
 * from a mode flag that splits rows on whether ORDER_TIME is empty. They pass the cursor to
 * selectBasketDto(Cursor), which turns every row into a BasketDto and closes the cursor. delete
 * removes the image files whose paths a DTO holds before removing its row, and
 * updateSlide_origin_path saves a bitmap and writes the new path back through updateBasketDto.
 */
package com.fenrorex.idphoto.db.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.utils.Commons;

import java.util.ArrayList;

/**
 * Every method fetches the database through AppDB.getInstance(context) rather than the appDB
 * field. The constructor is public, so callers may hold instances other than the one cached by
 * getInstance.
 */
public class BasketDao {

    /**
     * Column names shared by the insert, update and read code. Renaming a constant changes the SQL
     * column that every one of those paths touches.
     */
    public static final String TABLE_BASKET_UNIQUE_ID = "UNIQUE_ID";
    public static final String TABLE_BASKET_IMAGE = "IMAGE";
    public static final String TABLE_BASKET_FILE_NAME = "FILE_NAME";
    public static final String TABLE_BASKET_FILE_SIZE = "FILE_SIZE";
    public static final String TABLE_BASKET_QUANTITY = "QUANTITY";
    public static final String TABLE_BASKET_TYPE = "TYPE";
    public static final String TABLE_BASKET_TYPE_PASS_PORT_SIZE = "TYPE_PASS_PORT_SIZE";
    public static final String TABLE_BASKET_SIZE = "SIZE";
    public static final String TABLE_BASKET_SPECIFICATION = "SPECIFICATION";
    public static final String TABLE_BASKET_PREVIEW = "PREVIEW";
    public static final String TABLE_BASKET_DATE = "DATE";
    public static final String TABLE_BASKET_ORDER_TYPE = "ORDR_TYPE";
    public static final String TABLE_BASKET_IS_GALLERY = "IS_GALLERY";
    public static final String TABLE_BASKET_SLIDE_ORIGIN = "SLIDE_ORIGIN"; //원본 이미지
    public static final String TABLE_BASKET_FLOW_IDX = "BASKET_FLOW_IDX";
    public static final String TABLE_BASKET_IS_BACKGROUND = "BASKET_IS_BACKGROUND";
    public static final String TABLE_BASKET_IMAGE_BACKGROUND_PATH = "IMAGE_BACKGROUND_PATH";
    public static final String TABLE_BASKET_IMAGE_ORIGIN_PATH = "IMAGE_ORIGIN_PATH";
    public static final String TABLE_BASKET_IMAGE_HIGH_QUALITY_PATH = "IMAGE_HIGH_QUALITY_PATH";
    public static final String TABLE_BASKET_IMAGE_RESIZE_PATH = "IMAGE_RESIZE_PATH";
    public static final String TABLE_BASKET_ORDER_TIME = "ORDER_TIME";

    /**
     * Flags accepted by selectBasketDtoCnt and selectBasketDto(int). Any other value leaves the
     * SQL string empty in both methods.
     */
    public static final int SELECT_MODE_ALL = 0;         //기본조회
    public static final int SELECT_MODE_ORDERED = 1;     //장바구니 상태, 주문완료 조회
    public static final int SELECT_MODE_NOT_ORDERED = 2; //장바구니 상태, 미주문 조회

    /**
     * A NULL and an empty ORDER_TIME both count as not ordered, and SELECT_ORDER is the exact
     * logical complement, so each row matches exactly one of the two. The padding spaces let both
     * be appended directly after WHERE.
     */
    public static final String SELECT_NOT_ORDER = " (ORDER_TIME = '' OR ORDER_TIME IS NULL ) ";
    public static final String SELECT_ORDER = " (ORDER_TIME != '' AND ORDER_TIME IS NOT NULL ) ";

    /**
     * Instance cached by getInstance.
     */
    private static BasketDao dao;
    public AppDB appDB;
    private final Context context;
    private String TAG = "BasketDao";

    public BasketDao(Context context) {
        this.appDB = AppDB.getInstance(context);
        this.context = context;
    }

    /**
     * Lazily creates the shared instance on the first call. Only the context passed on that first
     * call is kept, and contexts from later calls are ignored.
     */
    public static BasketDao getInstance(Context context) {
        if (dao == null) {
            dao = new BasketDao(context);
        }
        return dao;
    }


    /**
     * 장바구니 저장
     *
     * @param dto
     * @return
     */
    public long insertBasketDto(BasketDto dto) {
        // -1 is returned when the id already exists, when SQLiteDatabase.insert fails, or when an
        // exception is caught; otherwise the new row id is returned.
        long result = -1;
        try {

            SQLiteDatabase db = AppDB.getInstance(context).getDB();

            ContentValues values = new ContentValues();

            // Duplicate guard: if a row with this UNIQUE_ID exists, nothing is written and -1 is
            // returned.
            String sql = "SELECT * FROM BASKET WHERE " + TABLE_BASKET_UNIQUE_ID +  "=?";
            // String.valueOf turns a null uniqueId into the text "null", so a null id is searched
            // as that literal string.
            boolean isEmpty = AppDB.isEmptyCheck(sql, new String[]{String.valueOf(dto.uniqueId)});
            if (!isEmpty) {
                Log.d(TAG, "not empty");
                return result;
            }

            values.put(TABLE_BASKET_UNIQUE_ID, dto.uniqueId);
            values.put(TABLE_BASKET_IMAGE, dto.image_path_removebg);
            values.put(TABLE_BASKET_FILE_NAME, dto.filename);
            values.put(TABLE_BASKET_FILE_SIZE, dto.file_size);
            values.put(TABLE_BASKET_QUANTITY, dto.quantity);
            values.put(TABLE_BASKET_TYPE, dto.type);
            values.put(TABLE_BASKET_TYPE_PASS_PORT_SIZE, dto.type_pass_port_size);
            values.put(TABLE_BASKET_SIZE, dto.size);
            values.put(TABLE_BASKET_SPECIFICATION, dto.specification_file_path);
            values.put(TABLE_BASKET_PREVIEW, dto.specification_file_path_preview);
            values.put(TABLE_BASKET_DATE, dto.date);
            // A missing gallery flag is stored as "0", the same default that updateBasketDto
            // applies.
            values.put(TABLE_BASKET_IS_GALLERY, dto.is_gallery == null ? "0" : dto.is_gallery);
            values.put(TABLE_BASKET_ORDER_TYPE, dto.idphoto_order_type);
            values.put(TABLE_BASKET_SLIDE_ORIGIN, dto.slide_origin_path);
            values.put(TABLE_BASKET_FLOW_IDX, dto.idphoto_flow_idx);
            values.put(TABLE_BASKET_IS_BACKGROUND, dto.is_background);
            values.put(TABLE_BASKET_IMAGE_BACKGROUND_PATH, dto.image_background_path);
            values.put(TABLE_BASKET_IMAGE_ORIGIN_PATH, dto.image_origin_path);

            // Null high-quality and resize paths are stored as empty strings here, whereas
            // updateBasketDto writes them as NULL. Readers such as delete use TextUtils.isEmpty,
            // which treats both the same.
            values.put(TABLE_BASKET_IMAGE_HIGH_QUALITY_PATH, dto.image_high_quality_path == null ? "" : dto.image_high_quality_path);
            values.put(TABLE_BASKET_IMAGE_RESIZE_PATH, dto.image_resize_path == null ? "" : dto.image_resize_path);
            values.put(TABLE_BASKET_ORDER_TIME, dto.getOrderTime()); //주문 시간
            // Returns the new row id, or -1 when the insert fails.
            result = db.insert("BASKET", "", values);

            if(result == -1){
                // A failed insert is reported to Crashlytics, with the DTO's toString text as the
                // exception message.
                FirebaseCrashlytics.getInstance().recordException(new Exception(dto.toString()));

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * 장바구니 하나 조회
     *
     * @param uniqueId
     * @return
     */
    public BasketDto selectBasketDto(String uniqueId) {
        // Looks up one row by its id and returns the first mapped DTO. It returns null when no row
        // matches or when the query throws.
        String sql = "SELECT * FROM BASKET WHERE " + TABLE_BASKET_UNIQUE_ID + " = ? ;";
        BasketDto basketDto = null;
        SQLiteDatabase db = AppDB.getInstance(context).getDB();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, new String[]{uniqueId});
            ArrayList<BasketDto> result = selectBasketDto(cursor);
            if(result != null && result.size() > 0){
                basketDto = result.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // selectBasketDto(Cursor) already closes the cursor; this close also covers the case
            // where rawQuery succeeded but mapping was never reached.
            if(cursor != null){
                cursor.close();
            }
        }

        return basketDto;
    }

    /**
     * 장바구니 개수 조회
     * @param flag
     * @return
     */
    public int selectBasketDtoCnt(int flag) {
        // Stays 0 when the query throws or returns no row.
        int cnt = 0;
        SQLiteDatabase db = AppDB.getInstance(context).getDB();
        String sql = "";

        switch (flag) {
            case SELECT_MODE_ALL : sql = "SELECT COUNT(*) FROM BASKET";
                break;
            case SELECT_MODE_ORDERED :sql = "SELECT COUNT(*) FROM BASKET  WHERE " + SELECT_ORDER;
                break;
            case SELECT_MODE_NOT_ORDERED : sql = "SELECT COUNT(*) FROM BASKET  WHERE " + SELECT_NOT_ORDER;
                break;
        }
        Log.d(TAG, "asdf");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // COUNT(*) yields a single row, and moveToFirst guards the read of column 0.
            if (cursor != null && cursor.moveToFirst()) {
                cnt = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return cnt;
    }

    /**
     * 장바구니 전체 조회
     * @param flag 전체, 장바구니, 주문완료
     * @return
     */
    public ArrayList<BasketDto> selectBasketDto(int flag) {
        // Returns rows for the given mode, newest DATE first, using the same ORDER_TIME conditions
        // as selectBasketDtoCnt.
        SQLiteDatabase db = AppDB.getInstance(context).getDB();

        String sql_all = "SELECT * FROM BASKET ORDER BY " + TABLE_BASKET_DATE + " DESC;";
        String sql_order = "SELECT * FROM BASKET WHERE " + SELECT_ORDER + " ORDER BY " + TABLE_BASKET_DATE + " DESC;";
        String sql_not_order = "SELECT * FROM BASKET WHERE " + SELECT_NOT_ORDER + " ORDER BY " + TABLE_BASKET_DATE + " DESC;";

        String sql = "";

        Cursor cursor = null;
        try {

            if(flag == SELECT_MODE_ALL){
                sql = sql_all;
            }else if(flag == SELECT_MODE_ORDERED){
                sql = sql_order;
            }else if(flag == SELECT_MODE_NOT_ORDERED){
                sql = sql_not_order;
            }

            cursor = db.rawQuery(sql, null);

            return selectBasketDto(cursor);
        } catch (Exception e) {
            // On failure, an empty list rather than null is returned, so callers can iterate
            // without a null check.
            FirebaseCrashlytics.getInstance().recordException(e);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Reads each column by name. If a column is absent, getColumnIndex returns -1 and getString
     * throws; the catch then returns the rows mapped so far.
     */
    public ArrayList<BasketDto> selectBasketDto(Cursor cursor) {
        ArrayList<BasketDto> arrayList = new ArrayList<>();

        try {
            // A fresh cursor sits before its first row, so moveToNext visits every row. A null
            // cursor yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                BasketDto basketDto = new BasketDto();
                basketDto.date = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_DATE));
                basketDto.uniqueId = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_UNIQUE_ID));
                basketDto.image_path_removebg = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IMAGE));
                basketDto.filename = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_FILE_NAME));
                basketDto.file_size = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_FILE_SIZE));
                basketDto.quantity = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_QUANTITY));
                basketDto.type = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_TYPE));
                basketDto.type_pass_port_size = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_TYPE_PASS_PORT_SIZE));
                basketDto.size = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_SIZE));
                basketDto.specification_file_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_SPECIFICATION));
                basketDto.specification_file_path_preview = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_PREVIEW));
                basketDto.idphoto_order_type = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_ORDER_TYPE));
                basketDto.slide_origin_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_SLIDE_ORIGIN));
                basketDto.is_gallery = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IS_GALLERY));
                basketDto.idphoto_flow_idx = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_FLOW_IDX));
                basketDto.is_background = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IS_BACKGROUND));
                basketDto.image_background_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IMAGE_BACKGROUND_PATH));
                basketDto.image_origin_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IMAGE_ORIGIN_PATH));
                basketDto.image_high_quality_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IMAGE_HIGH_QUALITY_PATH));
                basketDto.image_resize_path = cursor.getString(cursor.getColumnIndex(TABLE_BASKET_IMAGE_RESIZE_PATH));
                // ORDER_TIME goes through the setter, matching getOrderTime on the write side.
                basketDto.setOrderTime(cursor.getString(cursor.getColumnIndex(TABLE_BASKET_ORDER_TIME)));
                arrayList.add(basketDto);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        } finally {
            // The cursor is closed here, so callers must not reuse it after this method returns.
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * 장바구니 하나 삭제
     * @param activity
     * @param basketDto
     * @return
     */
    public int delete(Activity activity, BasketDto basketDto) {
        // Deletes the DTO's image files from internal storage, then its row, and returns the
        // number of rows removed.
        SQLiteDatabase db = AppDB.getInstance(context).getDB();
        // Each non-empty path is removed before the row. Files are deleted even when the row
        // delete later matches nothing.
        if(!TextUtils.isEmpty(basketDto.image_origin_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_origin_path);
        }
        if(!TextUtils.isEmpty(basketDto.image_background_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_background_path);
        }
        if(!TextUtils.isEmpty(basketDto.image_path_removebg)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_path_removebg);
        }
        if(!TextUtils.isEmpty(basketDto.slide_origin_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.slide_origin_path);
        }
        if(!TextUtils.isEmpty(basketDto.image_high_quality_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_high_quality_path);
        }
        if(!TextUtils.isEmpty(basketDto.image_resize_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_resize_path);
        }
        if(!TextUtils.isEmpty(basketDto.specification_file_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.specification_file_path);
        }

        if(!TextUtils.isEmpty(basketDto.image_resize_path)) {
            Commons.deleteImageInternalStorage(activity, basketDto.image_resize_path);
        }

        // With a null uniqueId, the empty where clause makes SQLiteDatabase.delete remove every
        // row in BASKET.
        if(basketDto.uniqueId == null) {
            return db.delete("BASKET", "", null);
        } else {
            // Removes only the matching row and returns 0 when the id is not stored.
            String[] args = new String[]{String.valueOf(basketDto.uniqueId)};
            return db.delete("BASKET", TABLE_BASKET_UNIQUE_ID + " = ?", args);
        }
    }

    /**
     * 원본 이미지 업데이트
     * @param activity
     * @param basketDto
     * @param slide_origin
     */
    public void updateSlide_origin_path(Activity activity, BasketDto basketDto, Bitmap slide_origin) {
        // The file name is the DTO's date followed by a fixed suffix. For example, a date of "X1"
        // gives "X1slide_origin_path", and a null date gives "nullslide_origin_path".
        String path = basketDto.date + "slide_origin_path";
        // The bitmap is encoded as JPEG bytes before it is saved.
        byte[] byteArray = Commons.bitmapToByteArrayJPG(slide_origin);
        Commons.saveImageInternalStorage(activity, path, byteArray);

        // The caller's DTO is changed in place, so it sees the new path even if the database
        // update writes nothing.
        basketDto.slide_origin_path = path;

        // The update result is ignored. If no row has this id, the saved file stays on disk and no
        // row points to it.
        updateBasketDto(basketDto);
    }

    /**
     * Returns -1 when no row has the DTO's id; otherwise it returns the count of updated rows.
     */
    public long updateBasketDto(BasketDto dto) {
        long result = -1;
        SQLiteDatabase db = AppDB.getInstance(context).getDB();

        String sql = "SELECT * FROM BASKET WHERE " + TABLE_BASKET_UNIQUE_ID + "=?";
        boolean isEmpty = AppDB.isEmptyCheck(sql, new String[]{String.valueOf(dto.uniqueId)});
        if (isEmpty) {
            return result;
        }

        ContentValues values = new ContentValues();

        // Every column is rewritten from the DTO, including UNIQUE_ID, which is set to its own
        // value.
        values.put(TABLE_BASKET_UNIQUE_ID, dto.uniqueId);
        values.put(TABLE_BASKET_IMAGE, dto.image_path_removebg);
        values.put(TABLE_BASKET_FILE_NAME, dto.filename);
        values.put(TABLE_BASKET_FILE_SIZE, dto.file_size);
        values.put(TABLE_BASKET_QUANTITY, dto.quantity);
        values.put(TABLE_BASKET_TYPE, dto.type);
        values.put(TABLE_BASKET_TYPE_PASS_PORT_SIZE, dto.type_pass_port_size);
        values.put(TABLE_BASKET_SIZE, dto.size);
        values.put(TABLE_BASKET_SPECIFICATION, dto.specification_file_path);
        values.put(TABLE_BASKET_PREVIEW, dto.specification_file_path_preview);
        values.put(TABLE_BASKET_DATE, dto.date);
        // A null gallery flag becomes "0", as it does on insert.
        if (dto.is_gallery == null) {
            values.put(TABLE_BASKET_IS_GALLERY, "0");
        } else {
            values.put(TABLE_BASKET_IS_GALLERY, dto.is_gallery);
        }
        values.put(TABLE_BASKET_ORDER_TYPE, dto.idphoto_order_type);
        values.put(TABLE_BASKET_SLIDE_ORIGIN, dto.slide_origin_path);
        values.put(TABLE_BASKET_FLOW_IDX, dto.idphoto_flow_idx);
        values.put(TABLE_BASKET_IS_BACKGROUND, dto.is_background);
        values.put(TABLE_BASKET_IMAGE_BACKGROUND_PATH, dto.image_background_path);
        values.put(TABLE_BASKET_IMAGE_ORIGIN_PATH, dto.image_origin_path);
        // Unlike insert, null paths are written here as NULL rather than as empty strings.
        values.put(TABLE_BASKET_IMAGE_HIGH_QUALITY_PATH, dto.image_high_quality_path);
        values.put(TABLE_BASKET_IMAGE_RESIZE_PATH, dto.image_resize_path);

        // Rewriting ORDER_TIME can move the row between the ordered and not-ordered sets used by
        // the select methods.
        values.put(TABLE_BASKET_ORDER_TIME, dto.getOrderTime());

        // Uses the same String.valueOf conversion of the id as the existence check above, so both
        // match the same row.
        result = db.update("BASKET", values, TABLE_BASKET_UNIQUE_ID + " = ?", new String[]{String.valueOf(dto.uniqueId)});

        return result;
    }


}
