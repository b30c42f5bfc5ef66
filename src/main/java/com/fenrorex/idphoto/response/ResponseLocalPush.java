package com.fenrorex.idphoto.response;

/**
 * Local push reply. interval is kept as a string, and rtncode must be present for the presenter's
 * check.
 */
public class ResponseLocalPush {

    public String state;
    public String interval;
    public String rtncode;
    public String msg;
}
