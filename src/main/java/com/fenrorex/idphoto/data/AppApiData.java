/*
 * Collects the app's server addresses and endpoint paths as constants. Three base hosts come from
 * server(), so one system property can replace all of them when the class loads. Full URLs are
 * built by joining a host with a path. The other entries hold only a path, with no host.
 */
package com.fenrorex.idphoto.data;

public class AppApiData {
    /**
     * Calling server(), which is declared further down, is allowed here because it is a method and
     * not a field read during static initialization.
     */
    public static final String HOST = server("https://md.idphoto.example");
    public static final String HOST_API = server("https://api.idphoto.example");

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAIL = 401;

    public static final String API_PUSH_ONOFF = HOST + "/api/member/push_setting.php";

    // 버전 체크 URL
    public static final String API_UPDATE_CHECK = "idphoto/_idphoto_v1.php";

    /**
     * Same path as API_UPDATE_CHECK, joined to HOST_API instead of HOST; the slash is added here
     * because the relative form does not start with one.
     */
    public static final String API_UPDATE_CHECK_ = HOST_API + "/idphoto/_idphoto_v1.php";

    /**
     * A bare relative path with no leading slash, scheme or host, like the entries from
     * BOOK_TITLE_INFO down.
     */
    public static final String URL_IDPHOTO_FLOW = "idphoto/view/idphoto_flow.php";
    public static String URL_LOCAL_PUSH ="idphoto/localpush.php";

    public static final String URL_SSL_DEFAULT = server("https://www.idphoto.example");
    /**
     * Must stay below URL_SSL_DEFAULT, because static fields initialize in textual order and a
     * forward reference by simple name in this initializer would not compile.
     */
    public static final String LAYOUT_INFO_FULL = URL_SSL_DEFAULT + "/s_book4/xml2json_v2.php";

    /**
     * The setting "idphoto.server" (a system property, e.g. -Didphoto.server=http://127.0.0.1:8080)
     * points HOST, HOST_API and URL_SSL_DEFAULT at one server; unset, each keeps its own host.
     */
    private static String server(String host) {
        return System.getProperty("idphoto.server", host);
    }

    public static final String BOOK_TITLE_INFO = "api/GuideLineHeight_v2.json";
    public static final String BOOK_TITLE_INFO_STD = "api/GuideLineHeight_std.json";

    public static final String URL_LOGIN_SSL = "api/ssl/member/book/sLogin.php";
    public static final String URL_JOIN_SSL = "api/ssl/member/book/sMemberjoin.php";
    public static final String URL_LOGIN_SNS_SSL = "api/ssl/member/snsLogin.php";
    public static final String URL_EMAIL_AUTH = "api/member/email_check.php";
    public static final String URL_SLEEPING_UPDATE = "api/member/sleepingUpdate.php";
    public static final String URL_GET_UPLOAD_INFO = "api/getUploadInfo.php";
    public static final String URL_UPLOAD_INFO = "uploadinfo.php";

    public static final String URL_CONNECT_SNS = "api/member/member_sns_connect.php";
    public static final String URL_DISCONNECT_SNS = "api/member/member_sns_disconnect.php";

    public static final String URL_JSON2XML = "s_book4/json2xml_v2.php";

    public static final String URL_RETROFIT_IMAGE_STORAGE_DELETE = "api/img_warehouse/img_delete.php"; //이미지 삭제
    public static final String URL_RETROFIT_IMAGE_STORAGE_ALBUM_LIST = "api/img_warehouse/folder_list.php"; //폴더 리스트
    public static final String URL_RETROFIT_IMAGE_STORAGE_ALBUM_DELETE = "api/img_warehouse/my_album_del_renewal_app.php"; //폴더 삭제
    public static final String URL_RETROFIT_IMAGE_STORAGE_ALBUM_IMAGE_LIST = "api/img_warehouse/img_list_v1.php"; //이미지 리스트
    public static final String URL_RETROFIT_IMAGE_STORAGE_ALBUM_MAKE_FOLDER = "myalbum/app_myalbum_make.php"; //폴더 생성
    public static final String URL_RETROFIT_IMAGE_STORAGE_ALBUM_NAME_CHANGE = "api/img_warehouse/archive_change.php"; //폴더 수정
}
