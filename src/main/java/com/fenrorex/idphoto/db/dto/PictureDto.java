/*
 * Describes one picture: its paths, pixel and thumbnail sizes as strings, date fields, selection
 * flags, orientation and file details. copy() duplicates most fields into a new object. Three
 * orderings sort newest first: compareTo by dateAdded, and the static helpers by dateAdded or
 * takenDateTime, with blank values treated as zero.
 */
package com.fenrorex.idphoto.db.dto;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PictureDto implements Serializable, Comparable<PictureDto> {
    public String img_path;
    public String img_thumb_path;
    /**
     * Sizes are decimal strings that default to "0", not ints.
     */
    public String width = "0";
    public String height = "0";
    public String dateAdded;
    public String takenDateTime;
    public String takenDateTimeConv = "";

    public String thum_width = "0";
    public String thum_height = "0";

    public boolean isTitle = false;
    public boolean isTaken = false;
    public boolean isChecked = false;
    public boolean isCloud = false;

    public String photo_code = "";
    public int sortNum = 0;

    public int orientation = 0;
    /**
     * Defaults to -1, unlike orientation, which defaults to 0.
     */
    public int exif_orientation = -1;
    public int size = 0;
    public String fileName = "";
    public String ext = "";

    /**
     * Key strings for the selected-images table. The thumbnail keys read thumb_width and
     * thumb_height, while the fields are spelled thum_width and thum_height.
     */
    public static final String TABLE_SELECTED_IMAGES_SESSIONID = "sessionId";
    public static final String TABLE_SELECTED_IMAGES_IMG_PATH = "img_path";
    public static final String TABLE_SELECTED_IMAGES_IMG_THUMB_PATH = "img_thumb_path";
    public static final String TABLE_SELECTED_IMAGES_WIDTH = "width";
    public static final String TABLE_SELECTED_IMAGES_HEIGHT = "height";
    public static final String TABLE_SELECTED_IMAGES_THUMB_WIDTH = "thumb_width";
    public static final String TABLE_SELECTED_IMAGES_THUMB_HEIGHT = "thumb_height";
    public static final String TABLE_SELECTED_IMAGES_DATE = "date";
    public static final String TABLE_SELECTED_IMAGES_IS_CLOUD = "isCloud";
    public static final String TABLE_SELECTED_IMAGES_PHOTO_CODE = "photo_code";
    public static final String TABLE_SELECTED_IMAGES_SORT_NUM = "sortNum";

    /**
     * Copies only the listed fields; takenDateTime, takenDateTimeConv, isTaken and isCloud keep
     * their defaults in the copy.
     */
    public PictureDto copy() {
        PictureDto mPictureDto = new PictureDto();

        mPictureDto.img_path = this.img_path;
        mPictureDto.img_thumb_path = this.img_thumb_path;
        mPictureDto.width = this.width;
        mPictureDto.height = this.height;
        mPictureDto.dateAdded = this.dateAdded;
        mPictureDto.isTitle = this.isTitle;
        mPictureDto.isChecked = this.isChecked;
        mPictureDto.photo_code = this.photo_code;
        mPictureDto.thum_width = this.thum_width;
        mPictureDto.thum_height = this.thum_height;
        mPictureDto.sortNum = this.sortNum;
        mPictureDto.orientation = this.orientation;
        mPictureDto.fileName = this.fileName;
        mPictureDto.size = this.size;
        mPictureDto.ext = this.ext;
        mPictureDto.exif_orientation = this.exif_orientation;

        return mPictureDto;
    }

    @Override
    public int compareTo(PictureDto model) {
        // Sorts newest dateAdded first. Both values must parse as longs: a null or empty dateAdded
        // makes Long.parseLong throw NumberFormatException, because this method fills in no
        // placeholder, unlike sortDateAdded.
        if (Long.parseLong(model.dateAdded) < Long.parseLong(this.dateAdded)) {
            return -1;
        } else if (Long.parseLong(model.dateAdded) == Long.parseLong(this.dateAdded)) {
            return 0;
        }
        return 1;
    }

    /**
     * Sorts the list in place, newest dateAdded first. Collections.sort is stable, so items with
     * equal keys keep their list order.
     */
    public static void sortDateAdded(ArrayList<PictureDto> mPictureDtos) {

        Collections.sort(mPictureDtos, new Comparator<PictureDto>() {
            @Override
            public int compare(PictureDto first, PictureDto second) {

                // A blank date is replaced in the object itself, not just for this comparison, so
                // after sorting such items hold the thirteen-zero string. It parses to 0 and sorts
                // after every positive date; for example, "9", "", "5" becomes "9", "5", then the
                // blank one.
                if (TextUtils.isEmpty(first.dateAdded))
                    first.dateAdded = "0000000000000";
                if (TextUtils.isEmpty(second.dateAdded))
                    second.dateAdded = "0000000000000";

                if (Long.parseLong(first.dateAdded) < Long.parseLong(second.dateAdded))
                    return 1;
                else if (Long.parseLong(first.dateAdded) > Long.parseLong(second.dateAdded))
                    return -1;
                else
                    return 0;
            }
        });
    }

    /**
     * Applies the sortDateAdded scheme to takenDateTime, including the in-place zero placeholder
     * for blank values. A non-numeric takenDateTime still makes Long.parseLong throw.
     */
    public static void sortTakenDate(ArrayList<PictureDto> mPictureDtos) {

        Collections.sort(mPictureDtos, new Comparator<PictureDto>() {
            @Override
            public int compare(PictureDto first, PictureDto second) {

                if (TextUtils.isEmpty(first.takenDateTime))
                    first.takenDateTime = "0000000000000";
                if (TextUtils.isEmpty(second.takenDateTime))
                    second.takenDateTime = "0000000000000";

                if (Long.parseLong(first.takenDateTime) < Long.parseLong(second.takenDateTime))
                    return 1;
                else if (Long.parseLong(first.takenDateTime) > Long.parseLong(second.takenDateTime))
                    return -1;
                else
                    return 0;
            }
        });
    }
}
