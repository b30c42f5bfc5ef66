/*
 * Keeps the app's SQLite database behind one shared helper and one shared handle in the static db
 * field. getInstance, dbOpen and getDB reopen that handle whenever it is null or closed. onCreate
 * builds a basket table and a table of selected images keyed by session and path. onUpgrade moves
 * older schemas forward step by step. The static isEmptyCheck and the selected-image methods all
 * use that shared handle, so it must be opened first through getInstance or getDB.
 */
package com.fenrorex.idphoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.db.dto.PictureDto;

import java.util.ArrayList;

public class AppDB extends SQLiteOpenHelper {
    protected Context mContext;
    private String TAG = getClass().getSimpleName();
    /**
     * Single helper for the whole process, created once by getInstance.
     */
    private static AppDB instance;

    /**
     * Shared handle used by every query here, including the static isEmptyCheck. onUpgrade also
     * points it at the database being upgraded.
     */
    public static SQLiteDatabase db;

    public static final String DB_NAME = "fenrorex_idphoto.db";
    public static final int DB_VERSION = 11;
    public static final String TABLE_NAME_BASKET = "BASKET";
    public static final String TABLE_NAME_SELECTED_IMAGES = "SELECTED_IMAGES";

    /**
     * Tables dropped, in this order, by the version 4 upgrade.
     */
    public static final String[] TABLE_NAMES = {TABLE_NAME_BASKET, TABLE_NAME_SELECTED_IMAGES};

    /**
     * Basket rows read before the version 4 upgrade drops the tables, so they can be written back
     * afterwards.
     */
    private ArrayList<BasketDto> backupBasketDtoLists;

    private AppDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        mContext = context;
    }

    /**
     * Creates the helper on the first call only, so later calls ignore their context. It then
     * opens a writable handle if db is null or closed. Opening can run onCreate or onUpgrade
     * before this returns.
     */
    public static AppDB getInstance(Context context) {

        if (instance == null)
            instance = new AppDB(context);

        if(db == null){

            db = instance.getWritableDatabase();

        }else{

            if(!db.isOpen()){

                db = instance.getWritableDatabase();
            }
        }


        return instance;
    }

    /**
     * Both statements use IF NOT EXISTS, so the version 4 upgrade can call this again right after
     * dropping the tables. The basket table already declares every column that the later upgrade
     * steps add.
     */
    public void onCreate(SQLiteDatabase db) {

        String BASKET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BASKET + "(" +
                "UNIQUE_ID INTEGER PRIMARY KEY," +
                "IMAGE BLOB ," +
                "FILE_NAME TEXT," +
                "FILE_SIZE INTEGER," +
                "QUANTITY INTEGER," +
                "TYPE TEXT," +
                "TYPE_PASS_PORT_SIZE TEXT," +
                "SIZE TEXT," +
                "DATE TEXT," +
                "IS_GALLERY TEXT," +
                "SPECIFICATION BLOB," +
                "PREVIEW BLOB," +
                "ORDR_TYPE TEXT," +
                "SLIDE_ORIGIN TEXT," +
                "BASKET_FLOW_IDX TEXT, " +
                "BASKET_IS_BACKGROUND TEXT ," +
                "IMAGE_BACKGROUND_PATH TEXT ," +
                "IMAGE_ORIGIN_PATH TEXT ," +
                "IMAGE_HIGH_QUALITY_PATH TEXT ," +
                "IMAGE_RESIZE_PATH TEXT ," +
                "ORDER_TIME TEXT DEFAULT ''" +
                ");";
        db.execSQL(BASKET_TABLE);

        //선택한 이미지 정보 저장
        String SELECTED_IMG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SELECTED_IMAGES + " (" +
                "sessionId TEXT ," +
                "img_path TEXT ," +
                "img_thumb_path TEXT ," +
                "width TEXT ," +
                "height TEXT, " +
                "thumb_width TEXT, " +
                "thumb_height TEXT, " +
                "date TEXT, " +
                "isCloud INTEGER, " +
                "photo_code TEXT, " +
                "sortNum INTEGER, " +
                "PRIMARY KEY(sessionId,img_path));";
        db.execSQL(SELECTED_IMG_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Keeps the base SQLiteOpenHelper behavior, which refuses a downgrade by throwing.
        super.onDowngrade(db, oldVer, newVer);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Points the shared handle at the database being upgraded, because getWritableDatabase has
        // not returned yet and every step below uses AppDB.db.
        AppDB.db = db;
        // Cases fall through on purpose, so every step from oldVersion onward runs in order. For
        // example, starting from 7 runs upgrade7, 8, 9 and 10. Case 4 ends the switch itself, as
        // it already builds the current schema. Versions below 4 match default and change
        // nothing.
        switch (oldVersion) {
            case 4:
                try {
                    AppDB.db.beginTransaction();
                    BasketDao basketDao = new BasketDao(mContext);
                    // Saves the basket rows selected by SELECT_MODE_NOT_ORDERED before the drop.
                    // Rows outside that mode are not restored.
                    backupBasketDtoLists = basketDao.selectBasketDto(BasketDao.SELECT_MODE_NOT_ORDERED);

                    for (String TABLE_NAME : TABLE_NAMES) {
                        AppDB.db.execSQL("DROP TABLE IF EXISTS  " + TABLE_NAME);
                    }


                    Log.d(TAG, "Upgrading from version " +  oldVersion + " to " + newVersion + " db version " + AppDB.db.getVersion() );
                    // Recreates both tables with the current schema, so the ALTERs of the later
                    // cases must not run: their columns already exist.
                    onCreate(AppDB.db);


                    // Writes the saved rows back into the fresh basket table inside the same
                    // transaction.
                    for (BasketDto dto : backupBasketDtoLists) {
                        basketDao.insertBasketDto(dto);
                    }

                    // Marks the step successful so endTransaction commits it. An exception in any
                    // earlier line skips this, and the step is rolled back.
                    AppDB.db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AppDB.db.endTransaction();
                }
                break;
            case 5:

                try {
                    AppDB.db.beginTransaction();
                    // Adds ORDR_TYPE with no declared type and sets it to 0 on every existing row.
                    // SLIDE_ORIGIN is then added without a value.
                    AppDB.db.execSQL("ALTER TABLE "+TABLE_NAME_BASKET+" " + "ADD COLUMN " + "ORDR_TYPE");
                    AppDB.db.execSQL("UPDATE "+TABLE_NAME_BASKET+" SET ORDR_TYPE = 0");

                    AppDB.db.execSQL("ALTER TABLE "+TABLE_NAME_BASKET+" " + "ADD COLUMN " + "SLIDE_ORIGIN");
                    AppDB.db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    AppDB.db.endTransaction();
                }
            // Case 5 falls through to here. Each helper from this point opens its own transaction,
            // so one step that fails does not undo the earlier ones.
            case 6:
                DBTableUpgradeSql.upgrade6(AppDB.db);
            case 7:
                DBTableUpgradeSql.upgrade7(AppDB.db);
            case 8:
                DBTableUpgradeSql.upgrade8(AppDB.db);
            case 9:
                DBTableUpgradeSql.upgrade9(AppDB.db);
            case 10:
                DBTableUpgradeSql.upgrade10(AppDB.db);
                break;

            default:
                break;
        }

    }

    /**
     * Reopens the shared handle only when it is null or closed. An open handle is reused as it is.
     */
    public void dbOpen() {

        if(db != null){

            if(!db.isOpen()){
                db = getWritableDatabase();
            }

        }else{
            db = getWritableDatabase();
        }
    }

    /**
     * Runs the query with no bound arguments.
     */
    public static Boolean isEmptyCheck(final String queryStr) {
        return isEmptyCheck(queryStr, null);
    }

    /**
     * Reports whether the query returns no rows. The result starts as false, so a query that
     * throws, or a null cursor, reads as not empty. The cursor is closed in every case. For
     * example, a session select over 2 stored images returns false.
     */
    public static Boolean isEmptyCheck(final String queryStr, final String[] selectionArgs) {

        Cursor cursor = null;

        boolean isEmpty = false;

        try {
            cursor = db.rawQuery(queryStr, selectionArgs);

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

            }

        } catch (Exception e) {

        } finally {


            if (cursor != null) {
                cursor.close();
            }
        }

        return isEmpty;
    }

    /**
     * Deletes every selected image of a session. The emptiness check lets an empty session skip
     * the delete. The method returns true even when nothing was removed, and false only if the
     * delete itself throws.
     */
    public boolean deleteSelectedPicture(String sessionId) {
        try {
            if(!isEmptyCheck("SELECT * FROM " + TABLE_NAME_SELECTED_IMAGES + " WHERE sessionId=?;", new String[]{sessionId})) {
                db.delete(TABLE_NAME_SELECTED_IMAGES, "sessionId=?", new String[]{sessionId});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds one image to a session. If the same sessionId and img_path pair is already stored, it
     * returns true and changes nothing. Otherwise the new row's sortNum is the number of the
     * session's rows before the insert: with 3 stored, the new image gets 3, so ordering starts at
     * 0. That number is also written back into dto.sortNum.
     */
    public boolean insertSelectedPicture(String sessionId, PictureDto dto) {
        Cursor cursor = null;
        try {

            String imgPath = dto.img_path;
            if (!isEmptyCheck("SELECT * FROM " + TABLE_NAME_SELECTED_IMAGES + " WHERE sessionId=? AND img_path=?;", new String[]{sessionId, imgPath})) {
                return true;
            }

            //정렬 순서를 위해 현재 DB에 저장된 개수를 읽어온다.
            String count_sql = "SELECT * FROM " + TABLE_NAME_SELECTED_IMAGES + " WHERE sessionId=?;";
            cursor = db.rawQuery(count_sql, new String[]{sessionId});
            dto.sortNum = cursor.getCount();

            ContentValues contentValues = new ContentValues();
            contentValues.put("img_thumb_path", dto.img_thumb_path);
            contentValues.put("width", dto.width);
            contentValues.put("height", dto.height);
            contentValues.put("thumb_width", dto.thum_width);
            contentValues.put("thumb_height", dto.thum_height);
            contentValues.put("date", dto.dateAdded);
            contentValues.put("isCloud", dto.isCloud ? 1 : 0);
            contentValues.put("photo_code", dto.photo_code);
            contentValues.put("sortNum", dto.sortNum);
            contentValues.put("sessionId", sessionId);
            contentValues.put("img_path", imgPath);
            db.insert(TABLE_NAME_SELECTED_IMAGES, null, contentValues);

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

    /**
     * Reopens the handle if needed, so callers always receive an open database.
     */
    public SQLiteDatabase getDB() {
        dbOpen();
        return db;
    }
}
