/*
 * Mutable holder for one basket image upload, filled once through its constructor and then read by
 * UploadImagePresenter, which turns each string field into a text/plain form part and each byte
 * array into an image file part. The basket record and the five image arrays are final references,
 * but the other fields stay public and writable, and the upload step itself overwrites qty for one
 * order type.
 */
package com.fenrorex.idphoto.basket.presenter;

import com.fenrorex.idphoto.db.dto.BasketDto;

public class Parameter {

    public String url;
    public String uploadHost;

    public String cate;
    public String count_id;
    public String fileext;
    /**
     * Size value sent as is_imgsize; the upload sends it only when it is non-zero, so 0 means the
     * field is left out.
     */
    public long is_imgsize_KB;

    public String filename;
    /**
     * Read during upload for idphoto_flow_idx and is_background, so it must not be null; empty or
     * null values there are sent as empty strings.
     */
    public final BasketDto basketDto;

    public String filesize;
    public String gloss;
    public String height;
    public String member_id;
    public String paper_film;
    /**
     * When idphoto_order_type is "1" the upload sets this to "0" before sending, so the caller's
     * object sees the change.
     */
    public String qty;
    public String retouch;
    public String revise;
    /**
     * Sent with a leading t, so "35" goes out as "t35".
     */
    public String size;
    public String uniqueId;
    public String width;

    public String is_gallery;
    public String idphoto_order_type;
    public String purpose;

    public final byte[] image;
    public final byte[] thumbfile;
    public final byte[] orderImage_order;
    public final byte[] slideOriginImage;
    public final byte[] originImage_ori;

    public Parameter(String url,
                     String uploadHost,

                     String cate,
                     String count_id,
                     String fileext,
                     long is_imgsize_KB,

                     BasketDto basketDto,
                     String filename,
                     String filesize,
                     String gloss,
                     String height,
                     String member_id,
                     String paper_film,
                     String qty,
                     String retouch,
                     String revise,
                     String size,
                     String uniqueId,
                     String width,
                     byte[] image,
                     byte[] thumbfile,
                     byte[] orderImage_order,
                     byte[] slideOriginImage,
                     byte[] originImage_ori,
                     String is_gallery,
                     String idphoto_order_type,
                     String purpose) {
        this.url = url;
        this.uploadHost = uploadHost;
        this.cate = cate;
        this.count_id = count_id;
        this.fileext = fileext;
        this.is_imgsize_KB = is_imgsize_KB;

        this.filename = filename;
        this.basketDto = basketDto;
        this.filesize = filesize;
        this.gloss = gloss;
        this.height = height;
        this.member_id = member_id;
        this.paper_film = paper_film;
        this.qty = qty;
        this.retouch = retouch;
        this.revise = revise;
        this.size = size;
        this.uniqueId = uniqueId;
        this.width = width;

        this.image = image;
        this.thumbfile = thumbfile;
        this.orderImage_order = orderImage_order;
        this.slideOriginImage = slideOriginImage;
        this.originImage_ori = originImage_ori;

        this.is_gallery = is_gallery;
        this.idphoto_order_type = idphoto_order_type;
        this.purpose = purpose;
    }
}
