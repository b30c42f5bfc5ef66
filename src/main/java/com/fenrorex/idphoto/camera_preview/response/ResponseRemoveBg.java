/*
 * Holds a reply that carries a result_b64 string in data, or an array of error titles.
 */
package com.fenrorex.idphoto.camera_preview.response;

public class ResponseRemoveBg {
    public Data data;
    public Error[] errors;

    public class Data{
        public String result_b64;
    }

    public class Error {
        public String title;
    }
}
