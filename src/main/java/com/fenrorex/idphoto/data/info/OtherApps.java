/*
 * Serializable holder for a title image and an array of entries, each with title, image source,
 * store URL and enable strings.
 */
package com.fenrorex.idphoto.data.info;

import java.io.Serializable;

public class OtherApps implements Serializable {

    public String title_img;
    public OtherAppsImgs[] imgs;

    public class OtherAppsImgs implements Serializable {
        public String title;
        public String img_src;
        public String store_url;
        public String enable;
    }
}
