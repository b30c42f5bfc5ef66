/*
 * Gson model of the price-map reply: rtncode and msg carry the status, and data holds the idphoto
 * entries plus a bg object with title and image maps. getImageMap and getTitleMap read straight
 * through data.bg, so they assume both are present and throw NullPointerException on a reply
 * without them.
 */
package com.fenrorex.idphoto.main.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ResponsePriceMap {
	public String rtncode;
	public String msg;
	public Data data;

	public HashMap<String, String> getImageMap(){
		return data.bg.image;
	}

	public HashMap<String, String> getTitleMap(){
		return data.bg.title;
	}

	public class Data {
		public IdPhoto[] idphoto;
		public Bg bg;
	}

	public class IdPhoto {

		public String type;
		public String title;
		public String cut_str;
		public String size;
		public String msg;
		public String image_price;
		public String package_price;
		public String price;
		public String basket_text_1;
		public String basket_text_2;
		public String basket_text_3;
		public String basket_text_3_1;
		public String basket_text_3_2;
		public String msg_use;
		public String price_retouch;
		public String bg_image;

	}

	public class Bg {

		@Expose
		@SerializedName("title")
		public HashMap<String, String> title;

		@Expose
		@SerializedName("image")
		public HashMap<String, String> image;
	}
}
