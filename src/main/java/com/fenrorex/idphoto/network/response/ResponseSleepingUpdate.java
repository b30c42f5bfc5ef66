/*
 * Dormant account release reply: return code and message only.
 */
package com.fenrorex.idphoto.network.response;

public class ResponseSleepingUpdate {

    public String rtncode;
    public String msg;
}
