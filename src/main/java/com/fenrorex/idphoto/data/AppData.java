/*
 * Holds the app's shared string constants: key strings, category and tag words, broadcast action
 * names, webview data keys, folder paths, link prefixes and a few timing ints. Other code receives
 * each field's text, and that text often differs from the field name. Three five-entry arrays line
 * up by index. getIncomingDir derives the external folder path from DIR_FENROREX_FRIEND.
 */
package com.fenrorex.idphoto.data;

import android.os.Environment;

import java.io.File;

public class AppData {

    /**
     * APP_KIND and APP_KIND_ANDROID hold the same text "2", so reading either one gives an equal
     * string.
     */
    public static final String APP_KIND = "2";
    public static final String APP_KIND_ANDROID = "2";
    public static final String APP_PART = "13";
    /**
     * Category words are lowercase literals, and a comparison sees only the text; for example,
     * CATEGORY_PHOTOBOOK_LEATHER is "photobookleather", with no underscore.
     */
    public static final String CATEGORY_PHOTOBOOK_LEATHER = "photobookleather";
    public static final String CATEGORY_IDPHOTO = "idphoto";
    public static final String CATEGORY_PHOTOBOOK = "photobook";
    public static final String CATEGORY_STORAGEBOX = "storagebox";
    public static final String CATEGORY_OPENGALLERY = "opengallery";


    public static final String CATEGORY_STANDINGPHOTO = "standingphoto";
    /**
     * Its text is "cloud", which shares nothing with the name IMAGESTORAGE, so searching the
     * values for that name will not find it.
     */
    public static final String CATEGORY_IMAGESTORAGE = "cloud";

    /**
     * Three lowercase tag words that are distinct from one another, so an exact string match tells
     * them apart.
     */
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_TEXT = "text";
    public static final String TAG_LAYOUT = "layout";

    /**
     * All three action names share the prefix com.fenrorex.idphoto.action.network and differ only
     * in the last segment, which keeps them apart from action names used by other apps.
     */
    public static final String ACTION_NETWORK_CHANGE =  "com.fenrorex.idphoto.action.network.change";
    public static final String ACTION_NETWORK_CONNECTED =  "com.fenrorex.idphoto.action.network.connected";
    public static final String ACTION_NETWORK_DISCONNECTED =  "com.fenrorex.idphoto.action.network.disconnected";

    public static final String DATA_SETTING_INIT = "DATA_SETTING_INIT";
    // 웹뷰 주소 데이터
    public static final String data_main_url = "main_url";
    /**
     * Here the field name adds a data_ prefix that the text lacks; for example, data_picture_url
     * holds "picture_url".
     */
    public static final String data_picture_url = "picture_url";
    public static final String data_guide_url = "guide_url";
    public static final String data_guide_imgurl = "guide_imgurl";
    public static final String data_customer_url = "customer_url";
    public static final String data_privacy_url = "privacy_url";
    public static final String data_company_url = "company_url";
    public static final String data_privacy_fenrorex_url = "privacy_fenrorex_url";
    public static final String data_sizeinfo_url = "sizeinfo_url";
    public static final String data_privacy_imgurl = "privacy_imgurl";
    public static final String data_order_url = "order_url";
    public static final String data_mypage_url = "mypage_url";
    public static final String data_setpass_find_url = "setpass_find_url";
    public static final String data_point_url = "point_url";
    public static final String data_coupon_url = "coupon_url";
    public static final String data_review_url = "review_url";
    public static String data_invite_url = "data_invite_url ";
    public static String data_invite_imgurl = "data_invite_imgurl";
    public static String data_price_map = "data_price_map";
    public static String data_delivery_back_msg = "data_delivery_back_msg1";
    /**
     * Upper case and distinct from data_price_map's text "data_price_map", so the two name
     * different entries under a case-sensitive comparison.
     */
    public static final String DATA_PRICE_MAP_JSON = "DATA_PRICE_MAP_JSON";
    public static final String DATA_PRICE_BG_ARR = "DATA_PRICE_BG_ARR";

    /**
     * Width and height keys come as a pair with matching text, as do DATA_CHECK_BG_WIDTH and
     * DATA_CHECK_BG_HEIGHT further down.
     */
    public static String DATA_CHECK_IMG_WIDTH = "DATA_CHECK_IMG_WIDTH";
    public static String DATA_CHECK_IMG_HEIGHT = "DATA_CHECK_IMG_HEIGHT";

    public static String DATA_CAMERA_FRONT = "DATA_CAMERA_FRONT";
    /**
     * Its text differs from DATA_CAMERA_FRONT only by the _DOG_CAT suffix, so the two strings are
     * never equal.
     */
    public static String DATA_CAMERA_FRONT_DOG_CAT = "DATA_CAMERA_FRONT_DOG_CAT";
    public static String DATA_IS_GALLERY = "data_is_gallery";
    public static final String DATA_CHECK_PUSH = "DATA_CHECK_PUSH";
    public static String DATA_CHECK_POPUP_URL = "DATA_CHECK_POPUP_URL";
    public static String DATA_BITMAP_REMOVE_BG = "DATA_BITMAP_REMOVE_BG";       // api remove bg 비트맵

    /**
     * These three keys use short lowercase text such as "template_url" instead of repeating the
     * constant name.
     */
    public static final String DATA_TEMPLATE_URL = "template_url";
    public static final String DATA_SUCCESS_URL = "success_url";
    public static final String DATA_UPLOAD_INFO_URL = "upload_info_url";

    /**
     * Login id, password and auto-login keys, and each one's text equals its own constant name.
     */
    public static final String DATA_LOGIN_ID = "DATA_LOGIN_ID";
    public static final String DATA_LOGIN_PWD = "DATA_LOGIN_PWD";
    public static final String DATA_CHECK_AUTO_LOGIN = "DATA_CHECK_AUTO_LOGIN";

    public static String data_gles_texture_size = "data_gles_texture_size";
    public static String data_watermark_imgurl = "watermark_imgurl";
    public static String data_gallery_image = "gallery_image";

    public static String data_remove_type = "remove_type";
    public static String data_remove_type_v1 = "remove_type_v1";
    public static String data_remove_api = "remove_api";
    public static String data_remove_api_key = "data_remove_api_key";

    public static final String DATA_CHECK_MEMBER_NAME = "DATA_CHECK_MEMBER_NAME";
    public static final String DATA_CHECK_MEMBER_ID = "DATA_CHECK_MEMBER_ID";
    public static final String DATA_CHECK_LOGIN_TYPE = "DATA_CHECK_LOGIN_TYPE";
    /**
     * These are exact-text values, and case counts under String.equals, so "Kakao" does not equal
     * DATA_STATE_LOGIN_KAKAO.
     */
    public static final String DATA_STATE_LOGIN_DEFAULT = "default"; // 가입 로그인(기본)
    public static final String DATA_STATE_LOGIN_FACEBOOK = "facebook"; // 페이스북 로그인
    public static final String DATA_STATE_LOGIN_KAKAO = "kakao";    // 카카오 로그인
    public static final String DATA_STATE_LOGIN_NAVER = "naver";    // 네이버 로그인
    public static final String DATA_STATE_LOGIN_GOOGLE = "google";    // 구글 로그인

    public static final String DATA_COACHMARK_LAYOUT = "DATA_COACHMARK_LAYOUT";
    public static final String DATA_CHECK_PUSH_TIME = "DATA_CHECK_PUSH_TIME";
    public static final String DATA_CHECK_PUSH_INIT = "DATA_CHECK_PUSH_INIT";

    public static final String DATA_EDIT_GUIDE_HIDE_CHECK = "DATA_EDIT_GUIDE_HIDE_CHECK";

    /**
     * Four per-provider keys, one for each non-default login word above.
     */
    public static final String DATA_CHECK_FACEBOOK_KEY = "DATA_CHECK_FACEBOOK_KEY";
    public static final String DATA_CHECK_KAKAO_KEY = "DATA_CHECK_KAKAO_KEY";
    public static final String DATA_CHECK_NAVER_KEY = "DATA_CHECK_NAVER_KEY";
    public static final String DATA_CHECK_GOOGLE_KEY = "DATA_CHECK_GOOGLE_KEY";


    public static String data_errorreport_url = "data_errorreport_url";
    public static final String DATA_CHECK_LTE_DATA = "DATA_CHECK_LTE_DATA";

    public static String data_img_upload_first_url = "data_img_upload_first_url";
    public static String data_img_upload_second_url = "data_img_upload_second_url";

    public static final int CONNECTION_TIME = 60;                            // timeout 시간
    public static final int BUTTON_LOCK_TIME = 500;                         // 버튼 클릭 딜레이 타임
    /**
     * ADDPAGE_LOCK_TIME and FRAGMENT_SHOW_DELAY are both 300 but are separate constants, so
     * changing one leaves the other as it is.
     */
    public static final int ADDPAGE_LOCK_TIME = 300;                         // 페이지 추가 딜레이 타임
    public static final int FRAGMENT_SHOW_DELAY = 300;                         // 프래그먼트 표시 딜레이 타임

    public static String data_faq_url = "data_faq_url";
    public static String data_onepixel_type = "data_onepixel_type";
    public static String data_passpointUrlObj = "data_passpointUrlObj_8";
    public static String data_passpoint_url = "passpoint_url";

    public static final String CROP_IMG_RATIO_W = "IMG_RATIO_W";            // 이미지 최대 폭

    //폴더명 및 경로
    public static final String DIR_FENROREX_FRIEND = "셀프증명";
    /**
     * Each folder path starts and ends with '/', so a file name can be appended directly; for
     * example, FOLDER_EDIT_STICKER + "a.png" gives "/사진보관함/sticker/a.png".
     */
    public static final String FOLDER_LAYOUT_DEFAULT = "/사진보관함/";
    /**
     * The sticker, background and font folders sit under FOLDER_LAYOUT_DEFAULT's text but are
     * written out in full instead of being built from it, so renaming that folder means editing
     * all four.
     */
    public static final String FOLDER_EDIT_STICKER = "/사진보관함/sticker/";
    public static final String FOLDER_EDIT_BACKGROUND = "/사진보관함/background/";
    public static final String FOLDER_EDIT_FONT = "/사진보관함/font/";

    /**
     * Four zeros separated by commas, so split(",") on it yields four "0" entries.
     */
    public static final String DEFAULT_CROP = "0,0,0,0";

    public static final String COLOR_ARRAY = "COLOR_ARRAY";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";

    public static final String DATA_VERSION_CHECK = "VERSION_CHECK";

    public static final String DATA_SELECT_PRODUCT_SIZE = "DATA_SELECT_PRODUCT_SIZE";
    public static final String DATA_SELECT_LAYOUT_ID = "DATA_SELECT_LAYOUT_ID";
    public static final String DATA_SELECT_TITLE = "DATA_SELECT_TITLE";
    public static final String DATA_SELECT_PRICE = "DATA_SELECT_PRICE";
    public static final String DATA_SELECT_IMAGE_PATH = "DATA_SELECT_IMAGE_PATH";

    /**
     * Entries 1 to 4 are key strings. This array, DATA_TYPE_RATIO and DATA_PRICE_BG_FIT_PIXEL each
     * have five entries, so any index from 0 to 4 is valid in all three.
     */
    public static final String[] DATA_PRICE_BG_RATIO = {
            "",
            "DATA_PRICE_BG_RATIO1",
            "DATA_PRICE_BG_RATIO2",
            "DATA_PRICE_BG_RATIO3",
            "DATA_PRICE_BG_RATIO4",
    };

    /**
     * The (float) cast on each divisor makes the division fractional. In int arithmetic 4 / 3
     * would give 1, while 4 / (float) 3 gives about 1.333 and 9 / (float) 7 about 1.286.
     */
    public static final float[] DATA_TYPE_RATIO = {0, 4 / (float) 3, 6 / (float) 5, 9 / (float) 7, 7 / (float) 5};
    /**
     * Doubles, the same length as the two arrays above; the first entry is -1 and the rest are
     * zero or positive.
     */
    public static final double[] DATA_PRICE_BG_FIT_PIXEL = {-1, 230, 150, 0, 100};


    /**
     * Camera-setting keys, and each one's text repeats its constant name.
     */
    public static final String DATA_CHECK_CAMERA_SETTING_IB_BEAUTY = "DATA_CHECK_CAMERA_SETTING_IB_BEAUTY";
    public static final String DATA_CHECK_CAMERA_SETTING_IB_SOUND = "DATA_CHECK_CAMERA_SETTING_IB_SOUND";
    public static final String DATA_CHECK_CAMERA_SETTING_TIMER = "DATA_CHECK_CAMERA_SETTING_TIMER";


    public static final String DATA_CHECK_BG_HEIGHT = "DATA_CHECK_BG_HEIGHT";
    public static final String DATA_CHECK_BG_WIDTH = "DATA_CHECK_BG_WIDTH";

    /**
     * The DOG_CAT help key has its own text, so it and DATA_CHECK_NOT_SHOW_CAMERA_HELP hold
     * separate values.
     */
    public static final String DATA_CHECK_NOT_SHOW_CAMERA_HELP = "DATA_CHECK_NOT_SHOW_CAMERA_HELP";
    public static final String DATA_CHECK_NOT_SHOW_CAMERA_HELP_DOG_CAT = "DATA_CHECK_NOT_SHOW_CAMERA_HELP_DOG_CAT";

    //이벤트 팝업 오늘 그만보기
    public static final String DATA_EVENT_POPUP_CHECK_DATE = "DATA_EVENT_POPUP_CHECK_DATE";
    public static final String DATA_EVENT_TODAY_POPUP_CLOSE = "DATA_EVENT_TODAY_POPUP_CLOSE";


    //팁 팝업 오늘 그만보기
    public static final String DATA_POPUP_NO_TODAY_PASSPORT_TIP = "data_popup_no_today_passport_tip";
    /**
     * Unlike most keys in this class, these tip keys use the field name in lower case as their
     * text, spelling "nomal" included.
     */
    public static final String DATA_POPUP_NO_TODAY_TAKE_PHOTO_DOGCAT_TIP = "data_popup_no_today_take_photo_dogcat_tip";
    public static final String DATA_POPUP_NO_TODAY_TAKE_PHOTO_NOMAL_TIP = "data_popup_no_today_take_photo_nomal_tip";

    /**
     * Builds only a path string: the external storage root, the platform separator, then
     * DIR_FENROREX_FRIEND, giving "<root>/셀프증명". It does not create the folder or check that storage
     * is available.
     */
    public static String getIncomingDir(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIR_FENROREX_FRIEND;
    }

    // 여권종류 및 사이즈 선택
    public static final String SCHEMA_MOVE_IDPHOTO_TYPE = "movement:";
    /**
     * Each link prefix ends in a colon, which keeps them from overlapping;
     * "webview:page".startsWith("web:") is false because the fourth character is 'v', not ':'.
     */
    public static final String SCHEMA_OPEN_APP = "app:";
    public static final String SCHEMA_OPEN_WEB = "web:";
    public static final String SCHEMA_OPEN_WEBVIEW = "webview:";

    /**
     * Open-gallery keys: refresh, like, and two position keys, each with text equal to its name.
     */
    public static final String DATA_CHECK_OPENGALLERY_REFRESH = "DATA_CHECK_OPENGALLERY_REFRESH";
    public static final String DATA_CHECK_OPENGALLERY_LIKE = "DATA_CHECK_OPENGALLERY_LIKE";
    public static final String DATA_CHECK_OPENGALLERY_KIND_POSITION = "DATA_CHECK_OPENGALLERY_KIND_POSITION";
    public static final String DATA_CHECK_OPENGALLERY_SIZE_POSITION = "DATA_CHECK_OPENGALLERY_SIZE_POSITION";

    /**
     * Its lowercase text "myalbum_upload_file_link" does not repeat the constant name.
     */
    public static final String DATA_IMAGE_STORAGE_UPLOAD_PATH ="myalbum_upload_file_link";

}
