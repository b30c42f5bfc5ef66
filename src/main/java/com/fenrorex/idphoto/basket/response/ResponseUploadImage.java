/*
 * Gson-mapped reply to an image upload: return code, message and filename.
 */
package com.fenrorex.idphoto.basket.response;

public class ResponseUploadImage {

    public String rtncode;
    public String msg;
    public String filename;
}
