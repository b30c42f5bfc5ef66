/*
 * Enum of four cover kinds whose getCode values repeat: three share 0.
 */
package com.fenrorex.idphoto.data;

public enum COVERTYPE {
    idphoto(0),
    PHOTOBOOK(0),
    STANDINGPHOTO(3),
    LEATHER(0);

    int nCode = 0;

    COVERTYPE(int nCode) {
        this.nCode = nCode;
    }

    public int getCode() {
        return nCode;
    }

}
