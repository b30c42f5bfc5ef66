package com.fenrorex.idphoto.response;

/**
 * Local push reply. interval is kept as a string.
 */
public class ResponseLocalPush {

    public String state;
    public String interval;
    public String rtncode;
    public String msg;
}
