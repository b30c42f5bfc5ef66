/*
 * Retrofit interface that lists the app's HTTP endpoints: update check, image uploads, member join
 * and login, image storage albums, guide line JSON, price and push data, and the ID photo flow.
 * Retrofit turns each method into a Call. Form-encoded methods send their fields as a POST body,
 * multipart methods send file parts plus a map of text parts, and @Url methods take a full URL at
 * call time. Relative paths resolve against the base URL of the Retrofit instance that creates the
 * service, such as AppApiData.URL_SSL_DEFAULT in the login presenters.
 */
package com.fenrorex.idphoto.network.retrofit2;

import com.fenrorex.idphoto.basket.response.ResponseUploadImage;
import com.fenrorex.idphoto.basket.response.ResponseUploadInfo;
import com.fenrorex.idphoto.camera_preview.response.ResponseIdphotoFlow;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.network.response.ResponseBase;
import com.fenrorex.idphoto.network.response.ResponseBookTitleInfo;
import com.fenrorex.idphoto.network.response.ResponseLogin;
import com.fenrorex.idphoto.network.response.ResponseSleepingUpdate;
import com.fenrorex.idphoto.network.response.ResponseSnsLogin;
import com.fenrorex.idphoto.picture_select.response.ResponseImageStorageAlbumList;
import com.fenrorex.idphoto.picture_select.response.ResponseImageStorageImageList;
import com.fenrorex.idphoto.response.ResponseLocalPush;
import com.fenrorex.idphoto.response.ResponseUploadAppPicUp;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitService {

    @FormUrlEncoded
    @POST("idphoto/_idphoto_v1.php")
    Call<ResponseUpdateCheck> requestUpdateCheck(@Field("appkind") String appKind, @Field("device_keychain") String device_keychain, @Field("member_id") String member_id, @Field("appversion") String appversion, @Field("device") String os);

    @Multipart
    @POST
    Call<ResponseUploadImage> uploadImage(@Url String url, @Part MultipartBody.Part fileImageL, @Part MultipartBody.Part fileBody1L, @Part MultipartBody.Part fileBodyBK, @Part MultipartBody.Part fileBody2L, @Part MultipartBody.Part fileBody3L, @PartMap HashMap<String, RequestBody> map);

    /**
     * Same scheme as uploadImage, with one file part and the map of text parts.
     */
    @Multipart
    @POST
    Call<ResponseUploadAppPicUp> uploadAppPicUp(@Url String url, @Part MultipartBody.Part fileImageL, @PartMap HashMap<String, RequestBody> map);

    /**
     * Posts a data string with kind, host, uid and sid. Only a code and message come back.
     */
    @FormUrlEncoded
    @POST("s_book4/json2xml_v2.php")
    Call<ResponseBase> requestJson2xml(@Field("kind") String kind, @Field("data") String data, @Field("host") String host, @Field("uid") String uid, @Field("sid") String sid);

    /**
     * Static JSON fetched with GET and parsed into the nested guide line structure.
     */
    @GET("api/GuideLineHeight_v2.json")
    Call<ResponseBookTitleInfo> requestBookTitleInfo();

    /**
     * Same structure as requestBookTitleInfo, read from a second JSON path.
     */
    @GET("api/GuideLineHeight_std.json")
    Call<ResponseBookTitleInfo> requestBookTitleInfoStd();

    /**
     * Upload info looked up by device keychain. The Storage variant below takes no parameters and
     * uses GET.
     */
    @FormUrlEncoded
    @POST("uploadinfo.php")
    Call<ResponseUploadInfo> requestUploadInfo(@Field("device_keychain") String device_keychain);

    @GET("api/getUploadInfo.php")
    Call<ResponseUploadInfo> requestUploadInfoForStorage();

    /**
     * Form keys mix cases ("AppKind" beside "email"), and the server reads them exactly as
     * written.
     */
    @FormUrlEncoded
    @POST("api/ssl/member/book/sMemberjoin.php")
    Call<ResponseBase> requestJoin(@Field("AppKind") String AppKind
             , @Field("email") String email
             , @Field("name") String name
             , @Field("passwd") String passwd
             , @Field("birthchk") String birthchk
            , @Field("birthday") String birthday
            , @Field("sex") String sex
            , @Field("marketing") String marketing
            , @Field("marketing_sns") String marketing_sns
            , @Field("marketing_sns_content") String marketing_sns_content
            , @Field("sns_type") String sns_type
            , @Field("sns_uid") String sns_uid
    );

    /**
     * Used by LoginPresenter.requestLogin. The reply maps to ResponseLogin with an array of
     * members.
     */
    @FormUrlEncoded
    @POST("api/ssl/member/book/sLogin.php")
    Call<ResponseLogin> requestLogin(@Field("email") String email
            , @Field("passwd") String passwd
            , @Field("DeviceToken") String DeviceToken
            , @Field("AppKind") String AppKind
            , @Field("device_keychain") String device_keychain
    );

    /**
     * Used by SnsLoginPresenter.requestSnsLogin. A null passwd or token is left out of the form
     * body.
     */
    @FormUrlEncoded
    @POST("api/ssl/member/snsLogin.php")
    Call<ResponseSnsLogin> requestSnsLogin(@Field("sns_type") String sns_type
            , @Field("sns_uid") String sns_uid
            , @Field("passwd") String passwd
            , @Field("DeviceToken") String DeviceToken
            , @Field("AppKind") String AppKind
            , @Field("device_keychain") String device_keychain
    );

    /**
     * Albums and their images are scoped by member_id. Album calls also take album_id, and image
     * deletion uses photo_code.
     */
    @FormUrlEncoded
    @POST("api/img_warehouse/folder_list.php")
    Call<ResponseImageStorageAlbumList> requestImageStorageAlbums(@Field("member_id") String member_id);

    /**
     * This path sits outside api/img_warehouse, unlike the other album calls.
     */
    @FormUrlEncoded
    @POST("myalbum/app_myalbum_make.php")
    Call<ResponseBase> requestImageStorageAlbumMakeFolder(@Field("member_id") String member_id, @Field("album_name") String album_name);

    @FormUrlEncoded
    @POST("api/img_warehouse/archive_change.php")
    Call<ResponseBase> requestImageStorageAlbumsNameChange(@Field("member_id") String member_id
            , @Field("album_id") String album_id
            , @Field("album_name") String album_name
    );

    @FormUrlEncoded
    @POST("api/img_warehouse/my_album_del_renewal_app.php")
    Call<ResponseBase> requestImageStorageAlbumDelete(@Field("member_id") String member_id
            , @Field("album_id") String album_id
    );

    @FormUrlEncoded
    @POST("api/img_warehouse/img_list_v1.php")
    Call<ResponseImageStorageImageList> requestImageStorageImages(@Field("member_id") String member_id
            , @Field("album_id") String album_id
    );

    @FormUrlEncoded
    @POST("api/img_warehouse/img_delete.php")
    Call<ResponseBase> requestImageStorageDeleteImage(@Field("photo_code") String photo_code
            , @Field("member_id") String member_id
    );


    /**
     * Returns the raw body for any full URL. The caller reads the stream and must close the
     * ResponseBody.
     */
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET
    Call<ResponseLocalPush> requestLocalPush(@Url String url);

    @GET
    Call<ResponsePriceMap> requestPriceMap(@Url String url, @Query("appversion") String appversion, @Query("type") String type);

    /**
     * Each map entry becomes one form field, keyed by its map key.
     */
    @FormUrlEncoded
    @POST("idphoto/view/idphoto_flow.php")
    Call<ResponseIdphotoFlow> requestIdPhotoFlow(@FieldMap HashMap<String, String> param);

    // 휴면 계정 해제
    @FormUrlEncoded
    @POST("api/member/sleepingUpdate.php")
    Call<ResponseSleepingUpdate> requestSleepingUpdate(@Field("member_id") String member_id);
}
