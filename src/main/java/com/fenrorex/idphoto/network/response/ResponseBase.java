/*
 * Response body holding only the server's return code and message.
 */
package com.fenrorex.idphoto.network.response;

public class ResponseBase {
    public String rtncode;
    public String msg;
}
