/*
 * Holds one basket entry for an ID photo order and owns the image files it names in app internal
 * storage. The full constructor stamps the entry with a one-second timestamp, encodes the given
 * bitmaps as JPEG, and saves each under that stamp plus a fixed suffix, keeping only the bare file
 * names in fields. copy() makes a second object that points at the same files, while
 * copyBasketDto() takes a new stamp and duplicates every existing file, so the two entries no
 * longer share storage. When ordering, getOrderBytes and getOrderPath choose the resize image or
 * the image_path_removebg image according to the price type code.
 */
package com.fenrorex.idphoto.db.dto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.manager.download.DownloadManager_Q_30;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasketDto implements Comparable<BasketDto>, Serializable {
    private String TAG = "BasketDto";

    // types
    public static final String IDPHOTO_ORDER_PICTURE = "0";
    public static final String IDPHOTO_ORDER_IMAGE = "1";
    public static final String IDPHOTO_ORDER_PICTURE_IMAGE = "2";

    /**
     * uniqueId equals the creation stamp; setDate later changes date but not uniqueId, so uniqueId
     * keeps the first stamp.
     */
    public String uniqueId;
    public String filename;
    /**
     * Decimal string of a byte count: the source file length, or the JPEG length of mLastBitmap
     * when no file is given.
     */
    public String file_size;
    public String quantity;
    /**
     * Price type code; getOrderBytes and getOrderPath branch on the values "3", "6", "7" and "8"
     * and call equals on it, so a null type throws NullPointerException there.
     */
    public String type;
    public String size;
    /**
     * Each path field holds only a file name relative to internal storage, built as dateStr plus a
     * fixed suffix, or null when that image was never saved.
     */
    public String specification_file_path;
    public String specification_file_path_preview;
    public String image_path_removebg;
    public String slide_origin_path;
    public String image_background_path;
    public String image_origin_path;
    /**
     * copy() still carries this field, but the constructor and copyBasketDto never set it.
     */
    @Deprecated
    public String image_high_quality_path;
    public String image_resize_path;
    public String type_pass_port_size;

    /**
     * Kept non-null by its initializer and setOrderTime; copy() resets it to empty.
     */
    private String orderTime = "";
    public String date;

    public String is_gallery;
    public String idphoto_flow_idx;
    public String is_background;
    public String idphoto_order_type;

    /**
     * The 14-digit yyyyMMddHHmmss stamp that prefixes every file name. Only the full constructor,
     * copyBasketDto and setDate set it, so the no-arg constructor and copy() leave it null.
     */
    private String dateStr;

    /**
     * Leaves every field null except orderTime and TAG; copy() and copyBasketDto fill the fields
     * directly.
     */
    public BasketDto() {
    }

    public BasketDto(
            Activity context,
            ResponsePriceMap.IdPhoto mPriceDto,
            Bitmap basketBitmap,
            Bitmap mLastBitmap,
            File image_file,
            Bitmap mOriginBitmap,
            Bitmap mStayBitmap,
            String is_gallery,
            String idphoto_flow_idx,
            String is_background,
            String idphoto_order_type
    ) {
        // The stamp has one-second resolution. Two entries built within the same second get the
        // same uniqueId and the same file names, and the later save writes over the earlier files.
        Date mDate = new Date();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateStr = mSimpleDateFormat.format(mDate);

        date = dateStr;
        uniqueId = dateStr;

        // Uses the real file length when there is one; otherwise mLastBitmap is encoded only to
        // measure it. If that encode returns null, file_size stays null.
        if (image_file != null) {
            this.file_size = "" + image_file.length();
        } else {
            byte[] mBytes = Commons.bitmapToByteArrayJPG(mLastBitmap);
            if (mBytes != null) {
                this.file_size = "" + mBytes.length;
            }
        }

        this.filename = mPriceDto.title;
        this.quantity = "1";
        this.size = mPriceDto.size;
        this.type = mPriceDto.type;

        this.is_gallery = is_gallery;
        this.idphoto_flow_idx = idphoto_flow_idx;
        this.is_background = is_background;
        this.idphoto_order_type = idphoto_order_type;

        // The full-size spec image is saved first, because basketBitmap is reassigned to its
        // downscaled copy in the next block.
        if (basketBitmap != null) {
            byte[] mBytes = Commons.bitmapToByteArrayJPG(basketBitmap);
            specification_file_path = dateStr + "specification_file_path";
            Commons.saveImageInternalStorage(context, specification_file_path, mBytes);
        }

        if (basketBitmap != null) {
            // Each side shrinks by integer division, e.g. 900x1200 becomes 300x400, and a
            // 1000-pixel side becomes 333.
            basketBitmap = BitmapUtils.bitmap_resize(basketBitmap, basketBitmap.getWidth() / 3, basketBitmap.getHeight() / 3);
            byte[] mBytes = Commons.bitmapToByteArrayJPG(basketBitmap);
            specification_file_path_preview = dateStr + "preview_specification_file_path";
            Commons.saveImageInternalStorage(context, specification_file_path_preview, mBytes);
        }

        // A given file is copied byte for byte rather than re-encoding mLastBitmap, so file_size
        // matches the stored copy; the bitmap is only the fallback.
        if (image_file != null) {
            image_path_removebg = dateStr + "image_path";
            String mInternalStoragePath = Commons.getInternalStoragePath(context);
            Commons.copyFile(image_file, new File(mInternalStoragePath + this.image_path_removebg));
        } else if (mLastBitmap != null) {
            image_path_removebg = dateStr + "image_path";
            byte[] mBytes = Commons.bitmapToByteArrayJPG(mLastBitmap);
            Commons.saveImageInternalStorage(context, image_path_removebg, mBytes);
        }

        if (mOriginBitmap != null) {
            image_origin_path = dateStr + "image_origin_path";
            byte[] mBytes = Commons.bitmapToByteArrayJPG(mOriginBitmap);
            Commons.saveImageInternalStorage(context, image_origin_path, mBytes);
        }

        if (mStayBitmap != null) {
            image_background_path = dateStr + "image_background_path";
            byte[] mBytes = Commons.bitmapToByteArrayJPG(mStayBitmap);
            Commons.saveImageInternalStorage(context, image_background_path, mBytes);
        }
    }

    /**
     * Shallow copy: the new object names the very same files, so deleting files through one entry
     * affects the other. orderTime and date are cleared, and dateStr and type_pass_port_size are
     * not carried over. putResizeBitmap builds its name from dateStr, which the copy gets only
     * from setDate.
     */
    public BasketDto copy(BasketActivity mActivity) {
        BasketDto mBasketDto = new BasketDto();
        mBasketDto.uniqueId = this.uniqueId;
        mBasketDto.filename = this.filename;
        mBasketDto.file_size = this.file_size;
        mBasketDto.quantity = this.quantity;
        mBasketDto.type = this.type;
        mBasketDto.size = this.size;
        mBasketDto.specification_file_path = this.specification_file_path;
        mBasketDto.specification_file_path_preview = this.specification_file_path_preview;
        mBasketDto.image_path_removebg = this.image_path_removebg;
        mBasketDto.slide_origin_path = this.slide_origin_path;
        mBasketDto.image_background_path = this.image_background_path;
        mBasketDto.image_origin_path = this.image_origin_path;
        mBasketDto.image_high_quality_path = this.image_high_quality_path;
        mBasketDto.image_resize_path = this.image_resize_path;
        mBasketDto.orderTime = "";
        mBasketDto.date = "";

        mBasketDto.is_gallery = this.is_gallery;
        mBasketDto.idphoto_flow_idx = this.idphoto_flow_idx;
        mBasketDto.is_background = this.is_background;
        mBasketDto.idphoto_order_type = this.idphoto_order_type;

        return mBasketDto;
    }

    /**
     * Builds an independent entry. It takes a new stamp; title, size and type from mPriceDto; the
     * order type from the argument; the flags from mOldBasketDto; and a fresh copy of each of the
     * old entry's files under the new stamp. slide_origin_path and image_high_quality_path are not
     * carried over.
     */
    public BasketDto copyBasketDto(Activity context,
                                   BasketDto mOldBasketDto,
                                   ResponsePriceMap.IdPhoto mPriceDto,
                                   String idphoto_order_type
    ) {
        String mInternalStoragePath = Commons.getInternalStoragePath(context);

        BasketDto mBasketDto = new BasketDto();

        Date mDate = new Date();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = mSimpleDateFormat.format(mDate);
        mBasketDto.dateStr = dateStr;
        mBasketDto.idphoto_order_type = idphoto_order_type;

        mBasketDto.date = dateStr;
        mBasketDto.uniqueId = dateStr;

        // Borrows the old name first so file_size is measured from the old file. The name is
        // replaced further down by the name of the new copy.
        mBasketDto.image_path_removebg = mOldBasketDto.image_path_removebg;
        if (mBasketDto.image_path_removebg != null) {
            File mFile = new File(mInternalStoragePath + mBasketDto.image_path_removebg);
            mBasketDto.file_size = "" + mFile.length();
        }

        mBasketDto.filename = mPriceDto.title;
        mBasketDto.quantity = "1";
        mBasketDto.size = mPriceDto.size;
        mBasketDto.type = mPriceDto.type;

        mBasketDto.is_gallery = mOldBasketDto.is_gallery;
        mBasketDto.idphoto_flow_idx = mOldBasketDto.idphoto_flow_idx;
        mBasketDto.is_background = mOldBasketDto.is_background;

        // A file is copied only when the old entry has that name; a missing name leaves the new
        // field null.
        if (mOldBasketDto.specification_file_path != null) {
            mBasketDto.specification_file_path = dateStr + "specification_file_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.specification_file_path);
            File dst = new File(mInternalStoragePath + mBasketDto.specification_file_path);
            Commons.copyFile(src, dst);
        }
        if (mOldBasketDto.image_resize_path != null) {
            mBasketDto.image_resize_path = dateStr + "resize_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.image_resize_path);
            File dst = new File(mInternalStoragePath + mBasketDto.image_resize_path);
            Commons.copyFile(src, dst);
        }
        if (mOldBasketDto.specification_file_path_preview != null) {
            mBasketDto.specification_file_path_preview = dateStr + "preview_specification_file_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.specification_file_path_preview);
            File dst = new File(mInternalStoragePath + mBasketDto.specification_file_path_preview);
            Commons.copyFile(src, dst);
        }
        if (mOldBasketDto.image_path_removebg != null) {
            mBasketDto.image_path_removebg = dateStr + "image_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.image_path_removebg);
            File dst = new File(mInternalStoragePath + mBasketDto.image_path_removebg);
            Commons.copyFile(src, dst);
        }
        if (mOldBasketDto.image_origin_path != null) {
            mBasketDto.image_origin_path = dateStr + "image_origin_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.image_origin_path);
            File dst = new File(mInternalStoragePath + mBasketDto.image_origin_path);
            Commons.copyFile(src, dst);
        }
        if (mOldBasketDto.image_background_path != null) {
            mBasketDto.image_background_path = dateStr + "image_background_path";
            File src = new File(mInternalStoragePath + mOldBasketDto.image_background_path);
            File dst = new File(mInternalStoragePath + mBasketDto.image_background_path);
            Commons.copyFile(src, dst);
        }

        return mBasketDto;
    }

    /**
     * Writes under dateStr + "resize_path", then deletes the file the entry named before, so it
     * is called once per dateStr (setDate gives a new one). The return value reflects only the
     * save, not the cleanup.
     */
    public boolean putResizeBitmap(Activity context, Bitmap mLastBitmap) {
        String image_resize_path_old = image_resize_path;

        image_resize_path = dateStr + "resize_path";
        byte[] mBytes = Commons.bitmapToByteArrayJPG(mLastBitmap);
        boolean isSuccess = Commons.saveImageInternalStorage(context, image_resize_path, mBytes);

        // The first call has no earlier resize image, so nothing is deleted.
        if (!TextUtils.isEmpty(image_resize_path_old)) {
            Commons.deleteImageInternalStorage(context, image_resize_path_old);
        }

        return isSuccess;
    }

    @Override
    public int compareTo(BasketDto dto) {
        // Sorts by date, newest first. date must parse as a long, and 14-digit stamps fit easily.
        // An entry from copy() has an empty date, so Long.parseLong throws NumberFormatException
        // for it until setDate runs.
        if (Long.parseLong(this.date) > Long.parseLong(dto.date)) {
            return -1;
        } else if (Long.parseLong(this.date) < Long.parseLong(dto.date)) {
            return 1;
        }
        return 0;
    }

    /**
     * Renews date and dateStr from the clock but leaves uniqueId and the existing file names
     * unchanged.
     */
    public void setDate() {
        Date mDate = new Date();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateStr = mSimpleDateFormat.format(mDate);
        date = dateStr;
    }

    /**
     * Never returns null; both a null and an empty orderTime come back as "".
     */
    public String getOrderTime() {
        if (TextUtils.isEmpty(orderTime))
            return "";
        else
            return orderTime;
    }

    public void setOrderTime(String orderTime) {
        if (orderTime == null)
            orderTime = "";

        this.orderTime = orderTime;
    }

    @Override
    public String toString() {
        return "BasketDto{" +
                "uniqueId='" + uniqueId + '\'' +
                ", filename='" + filename + '\'' +
                ", file_size='" + file_size + '\'' +
                ", quantity='" + quantity + '\'' +
                ", type='" + type + '\'' +
                ", size='" + size + '\'' +
                ", specification_file_path='" + specification_file_path + '\'' +
                ", specification_file_path_preview='" + specification_file_path_preview + '\'' +
                ", image_path='" + image_path_removebg + '\'' +
                ", slide_origin_path='" + slide_origin_path + '\'' +
                ", image_background_path='" + image_background_path + '\'' +
                ", image_origin_path='" + image_origin_path + '\'' +
                ", image_high_quality_path='" + image_high_quality_path + '\'' +
                ", image_resize_path='" + image_resize_path + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", date='" + date + '\'' +
                ", is_gallery='" + is_gallery + '\'' +
                ", idphoto_flow_idx='" + idphoto_flow_idx + '\'' +
                ", is_background='" + is_background + '\'' +
                ", idphoto_order_type='" + idphoto_order_type + '\'' +
                '}';
    }

    public void setType_pass_port_size(String type_pass_port_size) {
        this.type_pass_port_size = type_pass_port_size;
    }

    public byte[] getOrderBytes(Activity context) {
        byte[] mBytes = null;

        // Types 3, 7 and 8 use the resize image only when one exists. For example, type "7" with a
        // null image_resize_path falls to the last branch and loads the image_path_removebg file.
        if ((type.equals("3")
                || type.equals("7")
                || type.equals("8"))
                && !TextUtils.isEmpty(image_resize_path)
        ) {
            new DownloadManager_Q_30().saveImageToInternalOrderPath(context, this);

            mBytes = Commons.loadImageInternalStorage(context, image_resize_path);
        } else if (type.equals("6")) {
            new DownloadManager_Q_30().saveImageToInternalOrderPath(context, this);

            mBytes = Commons.loadImageInternalStorage(context, image_path_removebg);
        } else {
            mBytes = Commons.loadImageInternalStorage(context, image_path_removebg);
        }

        return mBytes;
    }

    public String getOrderPath(Activity context) {
        String path = null;

        // Unlike getOrderBytes, this check includes type 6 in the resize set. For a type 6 entry
        // with a resize image, this returns the resize name while getOrderBytes reads the
        // image_path_removebg file.
        if ((type.equals("3")
                || type.equals("7")
                || type.equals("8")
                || type.equals("6"))
                && !TextUtils.isEmpty(image_resize_path)
        ) {
            path = image_resize_path;
        } else {
            path = image_path_removebg;
        }

        return path;
    }

    public String getInternalResizePath(Activity context) {
        // Builds the path from getFilesDir() and File.separator, whereas the copy methods join
        // names to Commons.getInternalStoragePath by plain concatenation.
        return context.getFilesDir() + File.separator + image_resize_path;
    }

    public String getInternalOrderPath(Activity context) {
        return context.getFilesDir() + File.separator + getOrderPath(context);
    }

    /**
     * Decodes the bytes chosen by getOrderBytes, so it also makes that method's
     * DownloadManager_Q_30 call; returns null when no bytes come back.
     */
    public Bitmap getOrderBitmap(Activity context) {
        byte[] mBytes = getOrderBytes(context);

        return (mBytes != null ? Commons.byteArrayToBitmap(mBytes) : null);
    }
}
