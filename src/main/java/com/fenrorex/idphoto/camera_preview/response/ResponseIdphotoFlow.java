/*
 * Holds a parsed server reply: a return code, a message, and a Data flow index.
 */
package com.fenrorex.idphoto.camera_preview.response;

public class ResponseIdphotoFlow {
    public String rtncode;
    public String msg;
    public Data data;

    public class Data {

        public String idphoto_flow_idx;
    }
}
