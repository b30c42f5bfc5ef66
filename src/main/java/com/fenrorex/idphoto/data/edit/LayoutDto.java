/*
 * Describes one photo slot on a page: its placement and crop as comma-separated rectangle strings
 * and as float fields, the source file, image adjustments, mask and border-line settings, alarm
 * and error text, and drawing-order and mode flags. Most values are stored as strings with preset
 * defaults. copy produces a clone bound to new page, session and layout ids; the fields it leaves
 * out keep their defaults in the clone.
 */
package com.fenrorex.idphoto.data.edit;

public class LayoutDto
{
    private String sPageId;
    private String sLayoutID;
    private String sSessionId;

    public String getsPageId() {
        return sPageId;
    }

    public void setsPageId(String sPageId) {
        this.sPageId = sPageId;
    }

    public String getsLayoutID() {
        return sLayoutID;
    }

    public void setsLayoutID(String sLayoutID) {
        this.sLayoutID = sLayoutID;
    }

    public String getsSessionId() {
        return sSessionId;
    }

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    /**
     * ClipType defaults to "0" and ImageType to "1", whereas StickerDto defaults its ImageType to
     * "4".
     */
    public String ClipType = "0";
    public String ImageType = "1";
    public String LayoutRect = "";
    /**
     * ImageRect and CropRect, like MaskRect below, default to "0,0,0,0", four numbers in one
     * string, while LayoutRect starts empty.
     */
    public String ImageRect = "0,0,0,0";
    public String CropRect = "0,0,0,0";

    /**
     * FilePath, FileURL and FileName all start empty and copy passes them over as-is, so a clone
     * refers to the same source file.
     */
    public String FilePath = "";
    public String FileURL = "";
    public String FileName = "";

    /**
     * Angle and ImageRotateType are kept separately, both starting at "0".
     */
    public String Angle = "0";

    public String ImageRotateType = "0";

    public String Effect = "0";
    public String Contrast = "100";
    public String Transparancy = "100";
    public String Brightness = "100";
    public String Saturation = "100";
    public String ColorTemp = "0";
    public String Straight = "";

    public String MaskRotateType = ""; //마스크 이미지 반전 회전
    public String MaskIndex = "";
    public String MaskType = "";
    public String MaskRect = "0,0,0,0";

    /**
     * nSavedPageSize and nDrawNo are carried over by copy, unlike nInsertNo and the two mode flags
     * below.
     */
    private int nSavedPageSize = 0;
    private int nDrawNo = 0;
    public int getnDrawNo() {
        return nDrawNo;
    }
    public void setnDrawNo(int nDrawNo) {
        this.nDrawNo = nDrawNo;
    }

    /**
     * copy leaves nInsertNo out, so a clone starts at 0.
     */
    private int nInsertNo = 0;
    public int getnInsertNo() {
        return nInsertNo;
    }
    public void setnInsertNo(int nInsertNo) {
        this.nInsertNo = nInsertNo;
    }

    public String lineStyle = "";
    public String linePos = "";
    public String lineColor = "";
    public String lineDepth = "";
    public String linePadding = "";

    public String nTotal = "";
    public String nAlarm = "";
    public String Error = "";
    public String ShowAlarm = "";

    /**
     * isEditMode and isInsertMode start false, and copy leaves them false in a clone.
     */
    private boolean isEditMode = false;
    public boolean isEditMode() {
        return isEditMode;
    }
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    private boolean isInsertMode = false;
    public boolean isInsertMode() {
        return isInsertMode;
    }
    public void setInsertMode(boolean insertMode) {
        isInsertMode = insertMode;
    }

    public int getnSavedPageSize() {
        return nSavedPageSize;
    }
    public void setnSavedPageSize(int nSavedPageSize) {
        this.nSavedPageSize = nSavedPageSize;
    }

    /**
     * fLayoutX through fLayoutHeight and fCropX through fCropHeight start at 0, and since copy
     * leaves them out, a clone reads 0 for all eight until they are set.
     */
    private float fLayoutX = 0;
    public float getfLayoutX() {
        return fLayoutX;
    }
    public void setfLayoutX(float fLayoutX) {
        this.fLayoutX = fLayoutX;
    }

    private float fLayoutY = 0;
    public float getfLayoutY() {
        return fLayoutY;
    }
    public void setfLayoutY(float fLayoutY) {
        this.fLayoutY = fLayoutY;
    }

    private float fLayoutWidth = 0;
    public float getfLayoutWidth() {
        return fLayoutWidth;
    }
    public void setfLayoutWidth(float fLayoutWidth) {
        this.fLayoutWidth = fLayoutWidth;
    }

    private float fLayoutHeight = 0;
    public float getfLayoutHeight() {
        return fLayoutHeight;
    }
    public void setfLayoutHeight(float fLayoutHeight) {
        this.fLayoutHeight = fLayoutHeight;
    }

    private float fCropX = 0;
    public float getfCropX() {
        return fCropX;
    }
    public void setfCropX(float fCropX) {
        this.fCropX = fCropX;
    }

    private float fCropY = 0;
    public float getfCropY() {
        return fCropY;
    }
    public void setfCropY(float fCropY) {
        this.fCropY = fCropY;
    }

    private float fCropWidth = 0;
    public float getfCropWidth() {
        return fCropWidth;
    }
    public void setfCropWidth(float fCropWidth) {
        this.fCropWidth = fCropWidth;
    }

    private float fCropHeight = 0;
    public float getfCropHeight() {
        return fCropHeight;
    }
    public void setfCropHeight(float fCropHeight) {
        this.fCropHeight = fCropHeight;
    }

    public String FileThumb = "";

    public boolean isCloud = false; // 클라우드에서 가져온 파일일경우 true

    public String photo_code = "";

    /**
     * Parameter order is page id, session id, layout id, whereas StickerDto.copy takes page id,
     * sticker id, session id, so the two are not interchangeable at call sites.
     */
    public LayoutDto copy(String sPageId, String sSessionId, String sLayoutID)
    {
        // Every copied field is a String, int or boolean, so the clone shares no mutable state
        // with this object.
        LayoutDto copyLayoutDto = new LayoutDto();

        copyLayoutDto.sPageId = sPageId;
        copyLayoutDto.sSessionId = sSessionId;
        copyLayoutDto.sLayoutID = sLayoutID;

        copyLayoutDto.ClipType = ClipType;
        copyLayoutDto.ImageType = ImageType;
        copyLayoutDto.LayoutRect = LayoutRect;
        copyLayoutDto.ImageRect = ImageRect;
        copyLayoutDto.CropRect = CropRect;

        copyLayoutDto.FilePath = FilePath;
        copyLayoutDto.FileURL = FileURL;
        copyLayoutDto.FileName = FileName;

        copyLayoutDto.Angle = Angle;

        copyLayoutDto.ImageRotateType = ImageRotateType;

        copyLayoutDto.Effect = Effect;
        copyLayoutDto.Contrast = Contrast;
        copyLayoutDto.Transparancy = Transparancy;
        copyLayoutDto.Brightness = Brightness;
        copyLayoutDto.Saturation = Saturation;
        copyLayoutDto.ColorTemp = ColorTemp;

        copyLayoutDto.Straight = Straight;

        copyLayoutDto.MaskRotateType = MaskRotateType;
        copyLayoutDto.MaskIndex = MaskIndex;
        copyLayoutDto.MaskType = MaskType;
        copyLayoutDto.MaskRect = MaskRect;

        copyLayoutDto.nSavedPageSize = nSavedPageSize;
        copyLayoutDto.nDrawNo = nDrawNo;

        copyLayoutDto.lineStyle = lineStyle;
        copyLayoutDto.linePos = linePos;
        copyLayoutDto.lineColor = lineColor;
        copyLayoutDto.lineDepth = lineDepth;
        copyLayoutDto.linePadding = linePadding;

        copyLayoutDto.nTotal = nTotal;
        copyLayoutDto.nAlarm = nAlarm;
        copyLayoutDto.Error = Error;
        copyLayoutDto.ShowAlarm = ShowAlarm;

        copyLayoutDto.isCloud = isCloud;
        copyLayoutDto.photo_code = photo_code;
        copyLayoutDto.FileThumb = FileThumb;

        return copyLayoutDto;
    }
}
