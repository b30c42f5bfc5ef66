/*
 * Holds the editable state of one text item on a page: content, font, size, color, alignment,
 * style, angle and layout. Its defaults give an empty, centered, black, normal-style text at size
 * 80 and angle "0". Callers read and write it through plain getters and setters. No method here
 * checks values against the MIN/MAX limits or the align and style constants, so callers must apply
 * them. The two copy methods build a new instance from the same values, and toString lists the
 * fields for logging.
 */
package com.fenrorex.idphoto.data.edit;

import android.graphics.Color;

/**
 * 텍스트 데이터 저장
 */
public class TextDto {
    /**
     * Bounds for fFontSize. setfFontSize does not clamp, so callers must keep the size within 40
     * to 200.
     */
    public static final float MIN_SIZE = 40;
    public static final float MAX_SIZE = 200;
    /**
     * Rotation bounds, one full turn either way. sAngle stores the angle as a string, so callers
     * parse it before comparing it with these.
     */
    public static final float MIN_ROTATION = -360;
    public static final float MAX_ROTATION = 360;
    /**
     * Allowed values for align. The field starts at ALIGN_CENTER.
     */
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    /**
     * Step for font size changes, in the same units as fFontSize.
     */
    public static final int FONT_SIZE_GAP = 5;
    /**
     * Allowed values for textStyle. STYLE_BOLD_ITALIC joins two names with a comma, so one style
     * string can carry more than one trait.
     */
    public static final String STYLE_NORMAL = "normal";
    public static final String STYLE_BOLD = "bold";
    public static final String STYLE_BOLD_ITALIC = "bold,italic";
    public static final String STYLE_ITALIC = "italic";

    /**
     * Page, text item and session this text belongs to. All three start null, and they are the
     * values copy replaces.
     */
    private String sPageId;
    private String sTextId;
    private String sSessionId;
    private String sTextFont = "";
    private float fFontSize = 80;
    private int nTextColor = Color.BLACK;
    private String sText = "";
    /**
     * Layout as a string of four comma-separated numbers. It is kept separately from the fLayout*
     * floats below, and setting one never updates the other.
     */
    private String sLayoutRect = "0,0,0,0";
    /**
     * Rotation kept as text, starting at "0".
     */
    private String sAngle = "0";
    private String align = ALIGN_CENTER;
    private String textStyle = STYLE_NORMAL;
    private int nSavedPageSize = 0;
    // 레이아웃 x, y, width, height
    private float fLayoutX;
    private float fLayoutY;
    private float fLayoutWidth;
    private float fLayoutHeight;

    public String getsPageId() {
        return sPageId;
    }

    public void setsPageId(String sPageId) {
        this.sPageId = sPageId;
    }

    public String getsTextId() {
        return sTextId;
    }

    public void setsTextId(String sTextId) {
        this.sTextId = sTextId;
    }

    public String getsSessionId() {
        return sSessionId;
    }

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    public String getsText() {
        return sText;
    }

    public void setsText(String sText) {
        this.sText = sText;
    }

    public String getsTextFont() {
        return sTextFont;
    }

    public void setsTextFont(String sTextFont) {
        this.sTextFont = sTextFont;
    }

    public int getnTextColor() {
        return nTextColor;
    }

    public void setnTextColor(int nTextColor) {
        this.nTextColor = nTextColor;
    }

    public float getfFontSize() {
        return fFontSize;
    }

    public void setfFontSize(float fFontSize) {
        this.fFontSize = fFontSize;
    }

    public String getsLayoutRect() {
        return sLayoutRect;
    }

    public void setsLayoutRect(String sLayoutRect) {
        this.sLayoutRect = sLayoutRect;
    }

    public String getsAngle() {
        return sAngle;
    }

    public void setsAngle(String sAngle) {
        this.sAngle = sAngle;
    }

    public int getnSavedPageSize() {
        return nSavedPageSize;
    }

    public void setnSavedPageSize(int nSavedPageSize) {
        this.nSavedPageSize = nSavedPageSize;
    }

    public float getfLayoutX() {
        return fLayoutX;
    }

    public void setfLayoutX(float fLayoutX) {
        this.fLayoutX = fLayoutX;
    }

    public float getfLayoutY() {
        return fLayoutY;
    }

    public void setfLayoutY(float fLayoutY) {
        this.fLayoutY = fLayoutY;
    }

    public float getfLayoutWidth() {
        return fLayoutWidth;
    }

    public void setfLayoutWidth(float fLayoutWidth) {
        this.fLayoutWidth = fLayoutWidth;
    }

    public float getfLayoutHeight() {
        return fLayoutHeight;
    }

    public void setfLayoutHeight(float fLayoutHeight) {
        this.fLayoutHeight = fLayoutHeight;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Returns a new TextDto under the given page, text id and session. Every other string, size,
     * color, style and saved-size value is taken from this one. The four fLayout* floats are not
     * copied and stay 0 in the result, so only sLayoutRect carries position into the copy.
     */
    public TextDto copy(String sPageId, String sTextId, String sSessionId) {
        TextDto copyDto = new TextDto();
        copyDto.sPageId = sPageId;
        copyDto.sTextId = sTextId;
        copyDto.sSessionId = sSessionId;
        copyDto.sTextFont = sTextFont;
        copyDto.fFontSize = fFontSize;
        copyDto.nTextColor = nTextColor;
        copyDto.sText = sText;
        copyDto.sLayoutRect = sLayoutRect;
        copyDto.sAngle = sAngle;
        copyDto.align = align;
        copyDto.textStyle = textStyle;
        copyDto.nSavedPageSize = nSavedPageSize;

        return copyDto;
    }

    /**
     * Performs the same field-by-field copy as copy but keeps this instance's own page, text and
     * session ids. The result is a detached duplicate of the same item, and its fLayout* floats
     * again start at 0.
     */
    public TextDto tempCopy() {
        TextDto copyDto = new TextDto();
        copyDto.sPageId = sPageId;
        copyDto.sTextId = sTextId;
        copyDto.sSessionId = sSessionId;
        copyDto.sTextFont = sTextFont;
        copyDto.fFontSize = fFontSize;
        copyDto.nTextColor = nTextColor;
        copyDto.sText = sText;
        copyDto.sLayoutRect = sLayoutRect;
        copyDto.sAngle = sAngle;
        copyDto.align = align;
        copyDto.textStyle = textStyle;
        copyDto.nSavedPageSize = nSavedPageSize;

        return copyDto;
    }

    /**
     * Includes the fLayout* floats that both copies leave out, but omits sSessionId.
     */
    @Override
    public String toString() {
        return "TextDto{" +
                "sPageId='" + sPageId + '\'' +
                ", sTextId='" + sTextId + '\'' +
                ", sText='" + sText + '\'' +
                ", sTextFont='" + sTextFont + '\'' +
                ", nTextColor=" + nTextColor +
                ", fFontSize=" + fFontSize +
                ", sLayoutRect='" + sLayoutRect + '\'' +
                ", sAngle='" + sAngle + '\'' +
                ", align='" + align + '\'' +
                ", textStyle='" + textStyle + '\'' +
                ", nSavedPageSize=" + nSavedPageSize +
                ", fLayoutX=" + fLayoutX +
                ", fLayoutY=" + fLayoutY +
                ", fLayoutWidth=" + fLayoutWidth +
                ", fLayoutHeight=" + fLayoutHeight +
                '}';
    }
}
