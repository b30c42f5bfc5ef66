/*
 * Holds the per-version schema steps that AppDB.onUpgrade runs in sequence. Each step adds text
 * columns to the basket table inside its own transaction. Every column goes through
 * addColumn_defaultText, which logs and swallows a failed ALTER, so a column that already exists
 * does not stop a step. Any other exception is recorded to Crashlytics, and that step's
 * transaction ends uncommitted.
 */
package com.fenrorex.idphoto.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DBTableUpgradeSql {

    private static String TAG = DBTableUpgradeSql.class.getSimpleName();

    public static void upgrade6(SQLiteDatabase db){
        //basket 업그레이드
        try {
            db.beginTransaction();
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "BASKET_FLOW_IDX");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "BASKET_IS_BACKGROUND");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_HIGH_QUALITY_PATH");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static void upgrade7(SQLiteDatabase db){
        //basket 업그레이드
        try {
            db.beginTransaction();
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_BACKGROUND_PATH");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_ORIGIN_PATH");
            // upgrade6 has already added IMAGE_HIGH_QUALITY_PATH on this path. The repeated ALTER
            // fails, is logged, and the step still commits.
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_HIGH_QUALITY_PATH");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static void upgrade8(SQLiteDatabase db){
        try {
            db.beginTransaction();
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "ORDER_TIME");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static void upgrade9(SQLiteDatabase db){
        try {
            db.beginTransaction();
            // Adds the same three columns as upgrade7. On a database that already ran upgrade7,
            // each ALTER fails, is logged and is skipped, so the step still commits.
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_BACKGROUND_PATH");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_ORIGIN_PATH");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_HIGH_QUALITY_PATH");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }

    }

    public static void upgrade10(SQLiteDatabase db){
        try {
            db.beginTransaction();
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "IMAGE_RESIZE_PATH");
            addColumn_defaultText(db, AppDB.TABLE_NAME_BASKET, "TYPE_PASS_PORT_SIZE");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Adds a TEXT column that reads '' on existing rows. Errors are caught inside this method, so
     * the calling step still marks its transaction successful.
     */
    private static void addColumn_defaultText(SQLiteDatabase db, String table, String columnName) {
        try {
            db.execSQL("ALTER TABLE " + table + " " + "ADD COLUMN " + columnName + " TEXT DEFAULT ''");
        } catch (Exception e) {
            Log.e(TAG, "error add column");
        }
    }
}
