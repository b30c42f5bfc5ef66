/*
 * Carries an image storage album list reply: status fields, an album count kept as a string and an
 * array of album entries. Each entry holds ids, a name, an image URL, an image count and a
 * rotation, all as strings.
 */
package com.fenrorex.idphoto.picture_select.response;

public class ResponseImageStorageAlbumList {

    public String rtncode;
    public String msg;
    public String tail;

    public String folder_add_host;

    /**
     * 초기 값 0
     */
    public String album_size = "0";
    public ResponseImageStorageAlbumListData[] data;

    public class ResponseImageStorageAlbumListData {
        public String member_id;
        public String album_id;
        public String album_name;
        public String img_url;
        public String img_cnt;
        public String myhost;
        public String rotate;
    }
}
