/*
 * Serializable holder for a width/height size, an array of x/y locations and an image string; the
 * nested classes must be Serializable too, or writing a Type fails.
 */
package com.fenrorex.idphoto.camera_preview.response.template;

import java.io.Serializable;

public class Type implements Serializable{

    public Size size;
    public Location[]location;

    public String image;
    public class Size implements Serializable {
        public int height;
        public int width;
    }
    public class Location implements Serializable {
        public int x;
        public int y;
    }
}
