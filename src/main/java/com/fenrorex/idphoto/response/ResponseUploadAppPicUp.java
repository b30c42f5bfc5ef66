/*
 * Upload reply; UploadAppPicUpPresenter treats rtncode "200" as success.
 */
package com.fenrorex.idphoto.response;

public class ResponseUploadAppPicUp {

    public String rtncode;
    public String msg;
}
