/*
 * Holds the editable state of a page's title text: content, font, size, color, alignment, style,
 * angle and layout rect, plus the TitleView bound to it. Its defaults differ from TextDto's: size
 * 50 and angle "90". Alignment and style reuse the TextDto constants. copy makes a new instance
 * for another page and session.
 */
package com.fenrorex.idphoto.data.edit;

import android.graphics.Color;

import com.fenrorex.idphoto.view.TitleView;

public class TitleDto {
    /**
     * Size bounds, the same as TextDto's. setfFontSize does not clamp, so callers keep the size in
     * range.
     */
    public static final float MIN_SIZE = 40;
    public static final float MAX_SIZE = 200;

    private String sPageId;
    private String sSessionId;
    private String sTextFont = "";
    private float fFontSize = 50;
    private int nTextColor = Color.BLACK;
    private String sText = "";
    private String sLayoutRect = "0,0,0,0";
    /**
     * A title starts at "90", unlike a TextDto, which starts at "0".
     */
    private String sAngle = "90";
    private String align = TextDto.ALIGN_CENTER;
    private String textStyle = TextDto.STYLE_NORMAL;
    /**
     * View bound to this title, set and read through setTitleView and getTitleView. Only this
     * instance holds it, because copy does not pass it on.
     */
    private TitleView mTitleView;
    private int nSavedPageSize = 0;

    public void setTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }

    public TitleView getTitleView() {
        return mTitleView;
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

    public String getsTextFont() {
        return sTextFont;
    }

    public void setsTextFont(String sTextFont) {
        this.sTextFont = sTextFont;
    }

    public float getfFontSize() {
        return fFontSize;
    }

    public void setfFontSize(float fFontSize) {
        this.fFontSize = fFontSize;
    }

    public int getnTextColor() {
        return nTextColor;
    }

    public void setnTextColor(int nTextColor) {
        this.nTextColor = nTextColor;
    }

    public String getsText() {
        return sText;
    }

    public void setsText(String sText) {
        this.sText = sText;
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

    public int getnSavedPageSize() {
        return nSavedPageSize;
    }

    public void setnSavedPageSize(int nSavedPageSize) {
        this.nSavedPageSize = nSavedPageSize;
    }

    /**
     * Returns a new TitleDto under the given page and session, copying the text, font, size,
     * color, rect, angle, alignment, style and saved-size values. The TitleView reference is not
     * carried over, so the copy starts with none and callers must bind a view again.
     */
    public TitleDto copy(String sPageId, String sSessionId) {
        TitleDto copyDto = new TitleDto();
        copyDto.sPageId = sPageId;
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
}
