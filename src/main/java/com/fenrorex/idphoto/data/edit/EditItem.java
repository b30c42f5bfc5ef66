/*
 * Holds one edited book order: cover and font choices, size, order count, basket and photo-state
 * fields, UI flags, and the ordered list of PageDto pages. copy builds an independent item for a
 * new session by cloning every page through PageDto.copy, which in turn clones each page's
 * background, layouts, stickers and texts. Each cloned page gets a fresh id built from the session
 * id and the clock.
 */
package com.fenrorex.idphoto.data.edit;

import java.util.ArrayList;

public class EditItem
{
    public String CoverID;
    public String BookType;
    public String FontColor;
    public String FontSize;
    public String FaceName;

    private String sBookKind = "";

    // 북편집정보
    private boolean isEditFinish = false; //편집이 완료 됬는지 아닌지
    private String sSizeName;
    private String sPageSize;
    private String sOrderCnt = "1";
    private boolean isBasket = false;
    private String sColorId = "";

    private int nPictureStateType = 0;
    private String sPictureStateFolderName = "";
    private String sPictureStatePictureName = "";


    /**
     * copy does not carry this over, so a copied item starts with an empty value here.
     */
    public String orderSessionId = "";

    // 북편집정보
    private ArrayList<PageDto> pageArray = new ArrayList<>();

    private String sSessionId;

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    /**
     * Stores the list by reference, so later changes to the caller's list show up in this item.
     */
    public void setPageArray(ArrayList<PageDto> pageArray) {
        this.pageArray = pageArray;
    }

    public String getsSessionId() {
        return sSessionId;
    }

    /**
     * Returns the live list, not a copy; callers that add or remove pages change this item
     * directly.
     */
    public ArrayList<PageDto> getPageArray() {
        return pageArray;
    }

    public String getsBookKind() {
        return sBookKind;
    }

    public void setsBookKind(String sBookKind) {
        this.sBookKind = sBookKind;
    }

    public boolean isEditFinish() {
        return isEditFinish;
    }

    public void setEditFinish(boolean editFinish) {
        isEditFinish = editFinish;
    }

    public String getsSizeName() {
        return sSizeName;
    }

    public void setsSizeName(String sSizeName) {
        this.sSizeName = sSizeName;
    }

    public String getsPageSize() {
        return sPageSize;
    }

    public void setsPageSize(String sPageSize) {
        this.sPageSize = sPageSize;
    }

    public String getsOrderCnt() {
        return sOrderCnt;
    }

    public void setsOrderCnt(String sOrderCnt) {
        this.sOrderCnt = sOrderCnt;
    }

    public boolean isBasket() {
        return isBasket;
    }

    public void setBasket(boolean basket) {
        isBasket = basket;
    }

    public String getsColorId() {
        return sColorId;
    }

    public void setsColorId(String sColorId) {
        this.sColorId = sColorId;
    }

    public int getPictureStateType() {
        return nPictureStateType;
    }

    public void setPictureStateType(int nPictureStateType) {
        this.nPictureStateType = nPictureStateType;
    }

    public String getsPictureStateFolderName() {
        return sPictureStateFolderName;
    }

    public void setsPictureStateFolderName(String sPictureStateFolderName) {
        this.sPictureStateFolderName = sPictureStateFolderName;
    }

    public String getsPictureStatePictureName() {
        return sPictureStatePictureName;
    }

    public void setsPictureStatePictureName(String sPictureStatePictureName) {
        this.sPictureStatePictureName = sPictureStatePictureName;
    }

    /**
     * isSelected and isError are left out of copy, so a copy always starts unselected and without
     * error.
     */
    private boolean isSelected = false;
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isError = false;
    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    /**
     * The isBasket argument replaces the source's basket flag instead of copying it; every other
     * edit field is carried over, except the selection, error and orderSessionId fields.
     */
    public EditItem copy(String sSessionId, boolean isBasket)
    {
        EditItem copyDto = new EditItem();

        copyDto.sSessionId = sSessionId;
        copyDto.CoverID = CoverID;
        copyDto.BookType = BookType;
        copyDto.FontColor = FontColor;
        copyDto.FontSize = FontSize;
        copyDto.FaceName = FaceName;

        copyDto.sBookKind = sBookKind;
        copyDto.isEditFinish = isEditFinish;
        copyDto.sSizeName = sSizeName;
        copyDto.sPageSize = sPageSize;
        copyDto.sOrderCnt = sOrderCnt;
        copyDto.isBasket = isBasket;
        copyDto.sColorId = sColorId;
        copyDto.nPictureStateType = nPictureStateType;
        copyDto.sPictureStateFolderName = sPictureStateFolderName;
        copyDto.sPictureStatePictureName = sPictureStatePictureName;

        // pageCnt is added to the current time so that pages copied within the same millisecond
        // still get different ids; e.g. session "S1" at time 1700 gives "S11700" for the first
        // page and "S11701" for the second if the clock has not moved.
        int pageCnt = 0;
        for(PageDto dto : pageArray)
        {
            // pageId생성
            String sPageId = sSessionId + (String.valueOf(System.currentTimeMillis() + (pageCnt)));

            // Argument order is session then page, matching PageDto.copy's parameters.
            copyDto.pageArray.add(dto.copy(sSessionId, sPageId));
            pageCnt++;
        }

        return copyDto;
    }
}
