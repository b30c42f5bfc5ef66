/*
 * Gson model of the update-check reply, filled by Retrofit's GsonConverterFactory. It holds status
 * fields, many URL and message strings, string maps, and nested objects for other apps, gallery
 * image limits and passpoint links. Field names must match the JSON keys exactly, including
 * capitalised ones such as Vercheck, because @SerializedName is used only inside PasspointUrlObj.
 * Keys absent from the reply leave their fields null.
 */
package com.fenrorex.idphoto.main.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class ResponseUpdateCheck {
	/**
	 * UpdateCheckPresenter compares this to "200"; any other value is reported as a failure with
	 * this code, or 0 when it is missing or not numeric.
	 */
	public String rtncode;
	public String msg;
	public String picture_url;
	public String success_url;
	public String coupon_url;
	public String main_url;
	public String customer_url;
	public String guide_url;
	public String guide_imgurl;
	public String privacy_url;
	public String privacy_imgurl;
	public String template_url;
	public String myalbum_upload_file_link;
	public String remove_api;
	public String remove_api_key;
	public String review_url;
	public String order_url;
	public String popupStatus;
	public String remove_type;
	/**
	 * Filled from a JSON object whose keys and values are both strings.
	 */
	public HashMap<String, String> remove_type_v1;
	public String popupUrl;
	public String Vercheck;
	public String Vermessage;
	public String Updatecode;
	public String Eventstatus;
	public String Eventmessage;
	public String Notimessage;
	public String Noticecode;
	public String faq_url;
	public String setpass_find_url;
	public String Reviewcheck;
	public String Storeurl;
	public String point_url;
	public String sizeinfo_url;
	public String mypage_url;
	public String invite_url;
	public String invite_imgurl;
	public String watermark_imgurl;
	public String delivery_back_msg;
	public PasspointUrlObj passpointUrlObj;
	public Other_apps other_apps;
	public HashMap<String, String> tutorial_list;
	public String img_upload_first_url;
	public String img_upload_second_url;
	public String uploadinfo_url;
	public String price_map;
	public String Priceview;
	public String company_url;
	public String updateNegativeButton;
	public String updatePositiveButton;

	public String onepixel_type;

	public String privacy_fenrorex_url;
	public String errorreport_url;

	public Gallery_image gallery_image;


	/**
	 * Other_apps and Imgs are package-private, so code outside this package can read the
	 * other_apps field but cannot name its type.
	 */
	class Other_apps implements Serializable {
		public String title_img;
		public Imgs[] imgs;

		class Imgs{
			public String enable;
			public String img_src;
			public String store_url;
			public String title;
		}
	}

	/**
	 * imageX and imageY each carry a message and a pixel value as strings, exactly as the server
	 * sends them.
	 */
	public class Gallery_image implements Serializable{
		public ImageX imageX;
		public ImageY imageY;

		public class ImageX implements Serializable{
			public String msg;
			public String pixel;
		}

		public class ImageY implements Serializable{
			public String msg;
			public String pixel;
		}
	}

	/**
	 * The JSON keys "3", "6", "7" and "8" are not valid Java identifiers, so each is mapped to an
	 * underscored field.
	 */
	public class PasspointUrlObj {
		@SerializedName("3")
		public String _3;
		@SerializedName("6")
		public String _6;
		@SerializedName("7")
		public String _7;
		@SerializedName("8")
		public String _8;
	}

}
