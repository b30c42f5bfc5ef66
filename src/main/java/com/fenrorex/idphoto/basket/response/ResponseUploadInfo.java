/*
 * Gson-mapped upload-info reply: return code, message and a result of counter id, host and unique
 * id.
 */
package com.fenrorex.idphoto.basket.response;

public class ResponseUploadInfo {

    public class Result {
        public String counter_id;
        public String host;
        public String uniqid;
    }

    public String rtncode;
    public String msg;
    public Result result;
}
