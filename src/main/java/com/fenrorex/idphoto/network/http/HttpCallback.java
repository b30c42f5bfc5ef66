/*
 * Receives HttpConnect results: a failure code and error, or a response body.
 */
package com.fenrorex.idphoto.network.http;

public interface HttpCallback {

    void onFailure(int statusCode, String error);
    void onResponse(int statusCode, String message, String response);

}
