/*
 * Wraps the app's default SharedPreferences. Instance methods go through one cached editor, on an
 * instance from the public constructor or the lazily built singleton. Static methods look the
 * preferences up on each call. Price data is stored as Gson JSON. Price backgrounds keep a
 * "width,height" string in preferences and the image in internal storage under the same key.
 * Remove-background URLs are stored under an AppData prefix.
 */
package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtil {
	/**
	 * Shared by the instance methods; each instance setter writes through this one editor and
	 * commits synchronously.
	 */
	private final SharedPreferences pref;
	private final SharedPreferences.Editor editor;
    /**
     * Field initializers run before a constructor body, so the private constructor can already use
     * this application context.
     */
    private final Context mContext = ZXNetworkManagingApplication.getAppContext();

	public PrefUtil(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context); // 관련 기본 앱의 환경설정 객체 참조
        editor = pref.edit(); // 기본 앱의 환경설정을 변경(편집)하기 위한 객체 리턴
	}

    private PrefUtil() {
        pref = PreferenceManager.getDefaultSharedPreferences(mContext); // 관련 기본 앱의 환경설정 객체 참조
        editor = pref.edit(); // 기본 앱의 환경설정을 변경(편집)하기 위한 객체 리턴
    }

    /**
     * Built by the first getInstance call from the application context and reused afterwards.
     */
    private static PrefUtil instance;

    public static PrefUtil getInstance() {
        if (instance == null) {
            instance = new PrefUtil();
        }

        return instance;
    }

    /**
     * Reads the JSON saved by setPriceMap; when the key was never written, the empty string makes
     * Gson return null.
     */
    public static ResponsePriceMap getPriceMap(Context context) {
        String res_data = getPrefDataJson(context, "DATA_PRICE_MAP_JSON");
        return new Gson().fromJson(res_data, ResponsePriceMap.class);
    }

    public static void setPriceMap(Context context, ResponsePriceMap dtos) {
        setPrefDataObjectToJson(context, "DATA_PRICE_MAP_JSON", dtos);
    }

    /**
     * One key, such as DATA_PRICE_BG_ARR2 for index 2, is both the preference key holding
     * "width,height" and the internal-storage image name read back by getPriceBg_Bitmap.
     */
    public static void savePriceBg(Activity activity, int index, Bitmap bitmap){
        String key = "DATA_PRICE_BG_ARR" + index;
        setPrefData(activity, key,bitmap.getWidth() +","+ bitmap.getHeight());
        Commons.saveImageInternalStoragePNG(activity, key, bitmap);
    }

    public static Bitmap getPriceBg_Bitmap(Activity activity, int index){
        String key = "DATA_PRICE_BG_ARR" + index;
        return Commons.byteArrayToBitmapAlPha(Commons.loadImageInternalStorage(activity, key));
    }

    /**
     * Falls back to "0,0" until savePriceBg has stored a size for this index.
     */
    public static String getPriceBg_Size(Activity activity, int index){
        String key = "DATA_PRICE_BG_ARR" + index;
        return getPrefData(activity, key,"0,0");
    }

    /**
     * The lookup key is the AppData prefix followed by the full image URL, matching what
     * setRemoveBgUrl writes.
     */
    public static String getRemoveBgUrl(Activity activity, String imageUrl){
        return getPrefData(activity, AppData.DATA_BITMAP_REMOVE_BG+imageUrl,"");
    }

    public static void setRemoveBgUrl(Activity activity, String key, String value){
        setPrefData(activity, AppData.DATA_BITMAP_REMOVE_BG+key,value);
    }

	/**
	 * The overload is chosen by the default value's type. Reading a key stored as another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public int getPrefData(String key, int nDefaultValue) {
		return pref.getInt(key, nDefaultValue);
	}
	
	public void setPrefData(String key, int nValue) {
		editor.putInt(key, nValue);
		editor.commit();
	}
	
	public Boolean getPrefData(String key, Boolean bDefaultValue) {
		return pref.getBoolean(key, bDefaultValue);
	}
	
	public void setPrefData(String key, Boolean bValue) {
		editor.putBoolean(key, bValue);
		editor.commit();
	}
	
	public long getPrefData(String key, long lDefaultValue) {
		return pref.getLong(key, lDefaultValue);
	}
	
	public void setPrefData(String key, long lValue) {
		editor.putLong(key, lValue);
		editor.commit();
	}
	
	public String getPrefData(String key, String strDefaultValue) {
		return pref.getString(key, strDefaultValue);
	}
	
	public void setPrefData(String key, String strValue) {
		editor.putString(key, strValue);
		editor.commit();
	}
	
	/**
	 * Static variants fetch the default preferences on every call and commit synchronously, so
	 * they need no instance.
	 */
	public static void setPrefData(Context c, String key, String value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putString(key, value);
		e.commit();
	}
	
	public static void setPrefData(Context c, String key, long value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putLong(key, value);
		e.commit();
	}
	
	public static void setPrefData(Context c, String key, float value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putFloat(key, value);
		e.commit();
	}
	
	public static long getPrefData(Context c, String key, long defaultValue) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.getLong(key, defaultValue);
	}
	
	public static float getPrefData(Context c, String key, float defaultValue) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.getFloat(key, defaultValue);
	}
	
	public static void setPrefData(Context c, String key, boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	
	public static void setPrefData(Context c, String key, int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = p.edit();
		e.putInt(key, value);
		e.commit();
	}
	
	public static String getPrefData(Context c, String key, String defaultValue) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.getString(key, defaultValue);
	}
	
	public static boolean getPrefData(Context c, String key, boolean defaultValue) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.getBoolean(key, defaultValue);
	}
	
	public static int getPrefData(Context c, String key, int defaultValue) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.getInt(key, defaultValue);
	}
	
	public static Boolean containData(Context c, String key) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		return p.contains(key);
	}
	
	/**
	 * Stores the lowercase name of the five accepted login types, matched case-insensitively, so
	 * "DEFAULT" is saved as "default". Any other string leaves the stored type unchanged, and null
	 * throws.
	 */
	public static void setLoginType(Context c,String str) {
		if(str.equalsIgnoreCase("default")) {
			// 기본 계정
			PrefUtil.setPrefData(c, "DATA_CHECK_LOGIN_TYPE", "default");
		} else if(str.equalsIgnoreCase("google")) {
			// 구글 계정
			PrefUtil.setPrefData(c, "DATA_CHECK_LOGIN_TYPE", "google");
		} else if(str.equalsIgnoreCase("facebook")) {
			// 페이스북 계정
			PrefUtil.setPrefData(c, "DATA_CHECK_LOGIN_TYPE", "facebook");
		} else if(str.equalsIgnoreCase("kakao")) {
			// 카카오계정
			PrefUtil.setPrefData(c, "DATA_CHECK_LOGIN_TYPE", "kakao");
		} else if(str.equalsIgnoreCase("naver")) {
			// 네이버계정
			PrefUtil.setPrefData(c, "DATA_CHECK_LOGIN_TYPE", "naver");
		}
	}
	
	/**
	 * Unlike the other setters, this uses apply, so the value is visible in memory at once but
	 * written to disk in the background.
	 */
	public static void setPrefDataObjectToJson(Context context, String key, Object value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); // 관련 기본 앱의 환경설정 객체 참조
		SharedPreferences.Editor editor = pref.edit(); // 기본 앱의 환경설정을 변경(편집)하기 위한 객체 리턴
		String mJson = new Gson().toJson(value);
		editor.putString(key, mJson);
		editor.apply();
	}
	
	/**
	 * Returns the empty string for a missing key.
	 */
	public static String getPrefDataJson(Context context, String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); // 관련 기본 앱의 환경설정 객체 참조
		return pref.getString(key, "");
	}

	public static String mapToJson(HashMap<String, String> map) throws JSONException {
		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	/**
	 * Flattens one JSON object level into strings: getString turns numbers and booleans into their
	 * text, and HashMap order is unspecified. Malformed input throws JSONException.
	 */
	public static HashMap<String, String> jsonToMap(String strJson) throws JSONException {
		HashMap<String, String> map = new HashMap<>();
		JSONObject jObject = new JSONObject(strJson);
		Iterator<String> keys = jObject.keys();

		while(keys.hasNext()) {
			String key = keys.next();
			String value = jObject.getString(key);
			map.put(key, value);
		}

		return map;
	}
}
