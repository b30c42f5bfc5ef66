/*
 * Carries an image storage image list reply made of status fields and an array of image entries.
 * Each entry has names, paths, a date, a pixel size, a rotation and host and count fields, mostly
 * as strings.
 */
package com.fenrorex.idphoto.picture_select.response;

public class ResponseImageStorageImageList {

    public String rtncode;
    public String msg;
    public String tail;

    public ResponseImageStorageImageListData[] data;

    /**
     * Being a non-static inner class, each entry holds a reference to an enclosing reply instance.
     */
    public class ResponseImageStorageImageListData {
        public String photo_code;
        public String file_name;

        /**
         * '/aaa/bbb/ccc/' 형식으로 된 이미지 경로
         */
        public String file_path;
        public String date;

        /**
         * '[file_path][filename]' 이미지 경로
         */
        public String slide_path;

        public String shooting;
        public int wpixel = 0;
        public int hpixel = 0;
        public int rotate;

        public String original_path;
        public String host;
        public String fileext;
        public String filesize;
        public String total_count;
        public String row_number;
    }
}
