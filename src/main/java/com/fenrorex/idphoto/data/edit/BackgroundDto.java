/*
 * Holds the background settings for one page as a left and a right side, each with a colour, an
 * optional image file path and a wrap mode, tagged with the page and session it belongs to. copy
 * clones every setting under new page and session ids, and the two name getters derive a bare file
 * name from each stored path.
 */
package com.fenrorex.idphoto.data.edit;

import android.graphics.Color;

public class BackgroundDto {
    private String sPageId;
    private String sSessionId;

    /**
     * Returns the part after the last slash, e.g. "bg/right/a.png" gives "a.png"; a path with no
     * slash comes back whole, and "/" splits to an empty array, so the result is null.
     */
    public String getRightName() {
        if (sRightFilePath != null) {
            String[] tmp = sRightFilePath.split("/");
            if (tmp.length > 0)
                return tmp[tmp.length - 1];
        }

        return null;
    }

    public String getLeftName() {
        if (sLeftFilePath != null) {
            String[] tmp = sLeftFilePath.split("/");
            if (tmp.length > 0)
                return tmp[tmp.length - 1];
        }

        return null;
    }

    public String getsPageId() {
        return sPageId;
    }

    public void setsPageId(String sPageId) {
        this.sPageId = sPageId;
    }

    public String getsSessionId() {
        return sSessionId;
    }

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    /**
     * Both sides start as opaque white with no file and wrap mode 0, so a fresh background has
     * plain white on each side and no image.
     */
    private int nLeftColor = Color.WHITE;       // 왼쪽 배경 색상
    private String sLeftFilePath = null;        // 왼쪽 배경 파일 경로
    private int nLeftWrapMode = 0;              // 왼쪽 배경 모드

    // 오른쪽 배경 설정
    private int nRightColor = Color.WHITE;      // 오른쪽 배경 색상
    private String sRightFilePath = null;       // 오른쪽 배경 파일 경로
    private int nRightWrapMode = 0;             // 오른쪽 배경 모드

    public int getnLeftColor() {
        return nLeftColor;
    }

    public void setnLeftColor(int nLeftColor) {
        this.nLeftColor = nLeftColor;
    }

    public String getsLeftFilePath() {
        return sLeftFilePath;
    }

    public void setsLeftFilePath(String sLeftFilePath) {
        this.sLeftFilePath = sLeftFilePath;
    }

    public int getnLeftWrapMode() {
        return nLeftWrapMode;
    }

    public void setnLeftWrapMode(int nLeftWrapMode) {
        this.nLeftWrapMode = nLeftWrapMode;
    }

    public int getnRightColor() {
        return nRightColor;
    }

    public void setnRightColor(int nRightColor) {
        this.nRightColor = nRightColor;
    }

    public String getsRightFilePath() {
        return sRightFilePath;
    }

    public void setsRightFilePath(String sRightFilePath) {
        this.sRightFilePath = sRightFilePath;
    }

    public int getnRightWrapMode() {
        return nRightWrapMode;
    }

    public void setnRightWrapMode(int nRightWrapMode) {
        this.nRightWrapMode = nRightWrapMode;
    }

    /**
     * Takes the page id first and the session id second, the reverse of PageDto.copy, so swapping
     * them at a call site still compiles.
     */
    public BackgroundDto copy(String sPageId, String sSessionId)
    {
        BackgroundDto dto = new BackgroundDto();

        dto.sPageId = sPageId;
        dto.sSessionId = sSessionId;
        dto.nLeftColor = nLeftColor;
        dto.sLeftFilePath = sLeftFilePath;
        dto.nLeftWrapMode = nLeftWrapMode;

        dto.nRightColor = nRightColor;
        dto.sRightFilePath = sRightFilePath;
        dto.nRightWrapMode = nRightWrapMode;

        return dto;
    }

}
