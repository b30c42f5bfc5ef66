/*
 * Splits a URL at its last slash: "a/b/c" gives "a/b/" and "c"; without a slash, the base is
 * empty.
 */
package com.fenrorex.idphoto.network;

public class NetworkUtil {

    public static String[] getSplitBaseUrlAndParameter(String connectUrl){

        int index = connectUrl.lastIndexOf("/");
        String parameter = connectUrl.substring(index + 1, connectUrl.length());
        String baseUrl = connectUrl.substring(0, index + 1);

        return new String[]{baseUrl, parameter};

    }

}
