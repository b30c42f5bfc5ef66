/*
 * Gives one shared access point to the private SharedPreferences file "preferences", opened with
 * the application context the first time getInstance is called. Key constants name entries for
 * login, member, SNS and option values. The device token and the pass-point URL object are stored
 * through PrefUtil under AppData keys instead, and the URL object is stored as Gson JSON. The
 * writes shown use commit, so each write finishes on the calling thread before the method returns.
 */
package com.fenrorex.idphoto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.utils.PrefUtil;

public class ZXPreferences {
    /**
     * The file name passed to getSharedPreferences; the key constants below name entries inside
     * it.
     */
    protected final static String PREFERENCES_FILE = "preferences";

    protected static final String PREFERENCE_AUTO_LOGIN = "auto_login";
    protected static final String PREFERENCE_ALLOW_PINCH_TO_ZOOM_POPUP = "pinch_to_zoom_popup";
    protected static final String PREFERENCE_ALLOW_DATA = "allow_data";
    protected static final String PREFERENCE_DEVICE_ID = "device_id";
    protected static final String PREFERENCE_PUSH_ENABLE = "push_enabled";
    protected static final String PREFERENCE_TOP_MESSAGE = "top_message";            // 상단 메시지

    protected static final String PREFERENCE_MEMBER_ID = "member_id";
    protected static final String PREFERENCE_MEMBER_NAME = "name";
    protected static final String PREFERENCE_MEMBER_EMAIL = "email";
    protected static final String PREFERENCE_MEMBER_PASSWORD = "pwd";

    protected static final String PREFERENCE_MEMBER_SNS_FACEBOOK_ENABLED = "sns_facebook_enabled";
    protected static final String PREFERENCE_MEMBER_SNS_GOOGLE_ENABLED = "sns_google_enabled";
    protected static final String PREFERENCE_MEMBER_SNS_KAKAO_ENABLED = "sns_kakao_enabled";
    protected static final String PREFERENCE_MEMBER_SNS_NAVER_ENABLED = "sns_naver_enabled";

    protected static final String PREFERENCE_MEMBER_SNS_FACEBOOK_ID = "sns_facebook_id";
    protected static final String PREFERENCE_MEMBER_SNS_GOOGLE_ID = "sns_google_id";
    protected static final String PREFERENCE_MEMBER_SNS_KAKAO_ID = "sns_kakao_id";
    protected static final String PREFERENCE_MEMBER_SNS_NAVER_ID = "sns_naver_id";

    /*옵션값 저장*/
    protected static final String PREFERENCE_GLOSSY_OPT = "glossy_lastvalue";
    /*COMB_ID를 저장한다.*/
    protected static final String PREFERENCE_COMB_ID = "comb_id";
    protected static final String PREFERENCE_IMAGE_VER = "image_ver";

    protected static final String PREFERENCE_CURRENT_LOGIN_TYPE = "current_login_type";
    protected static final String PREFERENCE_UPLOAD_HOST = "upload_host";
    /* GCM Push ID */
    private static final String PROPERTY_GCM_REG_ID = "gcm_reg_id";
    /*GCM Push AppVersion*/
    private static final String PROPERTY_APP_VERSION = "gcm_app_version";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ZXPreferences instance;

    protected Context mContext;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;

    /**
     * Requires ZXNetworkManagingApplication.getAppContext to already return a context, because the
     * file is opened here; the constructor is protected, so subclasses can reuse it.
     */
    protected ZXPreferences() {
        mContext = ZXNetworkManagingApplication.getAppContext();
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCES_FILE, Activity.MODE_PRIVATE);
        // This editor is created once, but clear and setMemberName open a fresh editor for each
        // write.
        mEditor = mSharedPreferences.edit();
    }

    public static ZXPreferences getInstance() {
        if (instance == null) {
            instance = new ZXPreferences();
        }
        return instance;
    }

    //============================================================================================//

    public SharedPreferences getmSharedPreferences(){
        return mSharedPreferences;
    }
    
    /*프리퍼런스에 저장된 모든데이타를 삭제한다.*/
    public void clear(){
        //삭제후 커밋!
        mSharedPreferences.edit().clear().commit();
    }

    public void setMemberName(String name){
        // commit writes synchronously and returns a success flag, which is not checked here.
        mSharedPreferences.edit().putString(PREFERENCE_MEMBER_NAME, name).commit();
    }

    /**
     * Read through PrefUtil under AppData.DEVICE_TOKEN rather than from mSharedPreferences, with
     * an empty default when nothing is stored.
     */
    public String getDeviceToken() { return PrefUtil.getPrefData(mContext, AppData.DEVICE_TOKEN, ""); }

    public void setDeviceToken(String token){
        PrefUtil.setPrefData(mContext, AppData.DEVICE_TOKEN, token);
    }
    //============================================================================================//

    public void save() {
    }

    //서버설정값 보관
    public ResponseUpdateCheck.PasspointUrlObj getPassPointUrlObj(Activity activity) {
        // A missing or empty entry makes this method return null, so callers must handle null.
        String savedJson = PrefUtil.getPrefData(activity, AppData.data_passpointUrlObj, "");

        if(!TextUtils.isEmpty(savedJson)) {
            Gson gson = new Gson();
            // Gson maps the JSON fields onto PasspointUrlObj; text that is not valid JSON makes
            // fromJson throw JsonSyntaxException.
            return gson.fromJson(savedJson, ResponseUpdateCheck.PasspointUrlObj.class);
        }

        return null;
    }

    public void setPassPointUrlObj(Activity activity, ResponseUpdateCheck.PasspointUrlObj obj) {
        Gson gson = new Gson();
        // A null obj is written as the text null, and getPassPointUrlObj later parses that back to
        // null.
        String userInfoJsonString = gson.toJson(obj);
        PrefUtil.setPrefData(activity, AppData.data_passpointUrlObj, userInfoJsonString);
    }

}
