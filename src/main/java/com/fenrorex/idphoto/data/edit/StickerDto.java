/*
 * Describes one sticker image placed on a page: its file name, its rectangles as comma-separated
 * strings, angle and rotation type, float layout geometry and editing state, tagged with page,
 * sticker and session ids. copy clones it under new ids, and getImgName derives the bare file name
 * from FileName.
 */
package com.fenrorex.idphoto.data.edit;

public class StickerDto {

    /**
     * Splits on "/" and returns the last piece, e.g. "stickers/star.png" gives "star.png"; the
     * default empty FileName yields "" because splitting an empty string gives one empty element.
     */
    public String getImgName(){
        if( FileName != null ){
            String[] tmp = FileName.split("/");
            if( tmp.length > 0 ) return tmp[ tmp.length-1 ];
        }
        return null;
    }

    /**
     * ImageType defaults to "4" here, unlike LayoutDto's "1", and LayoutRect starts as "0,0,0,0"
     * rather than empty.
     */
    public String ImageType = "4";
    public String ClipType = "0";
    public String FileName = "";
    public String Angle = "0";
    public String ImageRect = "0,0,0,0";
    public String CropRect = "0,0,0,0";
    public String ImageRotateType = "0";
    public String LayoutRect = "0,0,0,0";

    private String sPageId = "";
    public String getsPageId() {
        return sPageId;
    }

    public void setsPageId(String sPageId) {
        this.sPageId = sPageId;
    }

    private String sStickerId = "";
    public String getsStickerId() {
        return sStickerId;
    }

    public void setsStickerId(String sStickerId) {
        this.sStickerId = sStickerId;
    }

    private String sSessionId = "";
    public String getsSessionId() {
        return sSessionId;
    }

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    // 컨트롤용
    private int nSavedPageSize = 0;
    
    private int nDrawNo = 0;
    public int getnDrawNo() {
        return nDrawNo;
    }

    public void setnDrawNo(int nDrawNo) {
        this.nDrawNo = nDrawNo;
    }

    private boolean isEditMode = false;
    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * The four float geometry fields have no initializer and so start at 0.
     */
    private float fLayoutX;
    public float getfLayoutX() {
        return fLayoutX;
    }

    public void setfLayoutX(float fLayoutX) {
        this.fLayoutX = fLayoutX;
    }

    private float fLayoutY;
    public float getfLayoutY() {
        return fLayoutY;
    }

    public void setfLayoutY(float fLayoutY) {
        this.fLayoutY = fLayoutY;
    }

    private float fLayoutWidth;
    public float getfLayoutWidth() {
        return fLayoutWidth;
    }

    public void setfLayoutWidth(float fLayoutWidth) {
        this.fLayoutWidth = fLayoutWidth;
    }

    private float fLayoutHeight;
    public float getfLayoutHeight() {
        return fLayoutHeight;
    }

    public void setfLayoutHeight(float fLayoutHeight) {
        this.fLayoutHeight = fLayoutHeight;
    }

    public int getnSavedPageSize() {
        return nSavedPageSize;
    }

    public void setnSavedPageSize(int nSavedPageSize) {
        this.nSavedPageSize = nSavedPageSize;
    }

    /**
     * Only the string fields and nSavedPageSize are cloned along with the new ids, so the copy
     * starts with zero geometry, draw number 0 and edit mode off.
     */
    public StickerDto copy(String sPageId, String sStickerId, String sSessionId)
    {
        StickerDto copyDto = new StickerDto();
        copyDto.sPageId = sPageId;
        copyDto.sStickerId = sStickerId;
        copyDto.sSessionId = sSessionId;

        copyDto.ImageType = ImageType;
        copyDto.ClipType = ClipType;
        copyDto.FileName = FileName;
        copyDto.Angle = Angle;
        copyDto.ImageRect = ImageRect;
        copyDto.CropRect = CropRect;
        copyDto.ImageRotateType = ImageRotateType;
        copyDto.LayoutRect = LayoutRect;
        copyDto.nSavedPageSize = nSavedPageSize;

        return copyDto;
    }
}
