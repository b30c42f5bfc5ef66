/*
 * Holds one page of the edit: its type, index and background, plus the lists of layouts, stickers
 * and texts placed on it, tagged with page and session ids. copy rebuilds the page under a new
 * session and page id. It deep-copies the background and every list item and gives each item a new
 * id built from the page id and the clock.
 */
package com.fenrorex.idphoto.data.edit;

import java.util.ArrayList;

public class PageDto
{
    public String PageType = "";
    private TitleDto mTitle;
    private String sPageId;
    private int nPageIndex;
    private ArrayList<LayoutDto> mLayoutArray = new ArrayList<>();
    private BackgroundDto mBackground = new BackgroundDto();
    private ArrayList<StickerDto> mStickerArray = new ArrayList<>();
    private ArrayList<TextDto> mTextArray = new ArrayList<>();

    private String sSessionId;

    public String getsSessionId() {
        return sSessionId;
    }

    public void setsSessionId(String sSessionId) {
        this.sSessionId = sSessionId;
    }

    public String getsPageId() {
        return sPageId;
    }

    public void setsPageId(String sPageId) {
        this.sPageId = sPageId;
    }

    public int getnPageIndex() {
        return nPageIndex;
    }

    public void setnPageIndex(int nPageIndex) {
        this.nPageIndex = nPageIndex;
    }

    public ArrayList<LayoutDto> getmLayoutArray() {
        return mLayoutArray;
    }

    public void setmLayoutArray(ArrayList<LayoutDto> mLayoutArray) {
        this.mLayoutArray = mLayoutArray;
    }

    public BackgroundDto getmBackground() {
        return mBackground;
    }

    public void setmBackground(BackgroundDto mBackground) {
        this.mBackground = mBackground;
    }

    public ArrayList<StickerDto> getmStickerArray() {
        return mStickerArray;
    }

    public void setmStickerArray(ArrayList<StickerDto> mStickerArray) {
        this.mStickerArray = mStickerArray;
    }

    public ArrayList<TextDto> getmTextArray() {
        return mTextArray;
    }

    public void setmTextArray(ArrayList<TextDto> mTextArray) {
        this.mTextArray = mTextArray;
    }

    public TitleDto getmTitle() {
        return mTitle;
    }

    public void setmTitle(TitleDto mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * copy sets neither images nor mTitle, so a copied page has a null title and no image bytes.
     */
    public byte[] images = null;

    public PageDto copy(String sSessionId, String sPageId)
    {
        PageDto pageDto = new PageDto();

        pageDto.sSessionId = sSessionId;
        pageDto.sPageId = sPageId;
        pageDto.nPageIndex = nPageIndex;

        pageDto.PageType = PageType;

        // The background's copy takes the page id before the session id, the reverse of this
        // method's parameters.
        pageDto.mBackground = mBackground.copy(sPageId, sSessionId);

        // Each counter is added to the current time so that items in one list copied within the
        // same millisecond get different ids; e.g. page "P1" at time 500 gives layout ids "P1500"
        // and "P1501".
        int layoutCnt = 0;
        for(LayoutDto dto : mLayoutArray)
        {
            String sLayoutID = sPageId + (String.valueOf(System.currentTimeMillis() + (layoutCnt)));

            pageDto.mLayoutArray.add(dto.copy(sPageId, sSessionId, sLayoutID));
            layoutCnt++;
        }

        int stickerCnt = 0;
        for(StickerDto dto : mStickerArray)
        {
            String sStickerId = sPageId + (String.valueOf(System.currentTimeMillis() + (stickerCnt)));

            // Stickers and texts take page id, item id, session id, unlike layouts, which take the
            // session id before the layout id.
            pageDto.mStickerArray.add(dto.copy(sPageId, sStickerId, sSessionId));
            stickerCnt++;
        }

        int textCnt = 0;
        for(TextDto dto : mTextArray)
        {
            String sTextId = sPageId + (String.valueOf(System.currentTimeMillis() + (textCnt)));

            pageDto.mTextArray.add(dto.copy(sPageId, sTextId, sSessionId));
            textCnt++;
        }

        return pageDto;
    }

}
