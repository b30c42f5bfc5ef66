/*
 * Public fields that carry one image upload request, including the raw image bytes.
 */
package com.fenrorex.idphoto.param;

public class ParamsUploadAppPicUp {
    public String fileName;
	public String counter_id;
	public String uniqueId;
	public String uploadHost;
	public String url;
	public byte[] highQualityImage;
}
