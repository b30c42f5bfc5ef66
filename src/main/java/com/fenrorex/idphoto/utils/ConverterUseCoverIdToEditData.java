/*
 * Turns a cover template, given as JSON text in which element attributes sit under "@attributes"
 * keys, into an EditItem holding one PageDto per entry of its Page array. convert reads the
 * top-level fields and default font, works out the saved page size from bookKind, then builds each
 * page's title, background, image placeholder layouts and stickers. Every part is tagged with the
 * session ID and a generated page ID. getStringJson supplies the empty-string defaults for most
 * attribute reads. Any exception during the walk makes convert return null rather than a partly
 * built item.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenrorex.idphoto.data.edit.BackgroundDto;
import com.fenrorex.idphoto.data.edit.EditItem;
import com.fenrorex.idphoto.data.edit.LayoutDto;
import com.fenrorex.idphoto.data.edit.PageDto;
import com.fenrorex.idphoto.data.edit.StickerDto;
import com.fenrorex.idphoto.data.edit.TitleDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConverterUseCoverIdToEditData {

	/**
	 * preEdit must be JSON text and bookKind must be non-null, or the exception is caught below
	 * and null comes back. coverPath prefixes sticker image paths, and context supplies the app
	 * files directory for background images.
	 */
	public static EditItem convert(String preEdit, Context context, String coverPath, String sessionID, String bookKind, String sizeName, String strBookType) {
		try {
			JSONObject jsonObject = new JSONObject(preEdit);
			EditItem editItem = new EditItem();
			editItem.BookType = jsonObject.isNull("BookType") ? "" : jsonObject.getString("BookType");
			editItem.CoverID = jsonObject.isNull("CoverID") ? "" : jsonObject.getString("CoverID");
			editItem.BookType = strBookType;
			editItem.setsBookKind(bookKind);
			editItem.setsSizeName(sizeName);
			editItem.setsSessionId(sessionID);

			if (!jsonObject.isNull("DefaultFont")) {
				JSONObject defaultFont = jsonObject.getJSONObject("DefaultFont");
				// Font settings are read only when DefaultFont carries "@attributes"; each missing
				// attribute becomes an empty string.
				if (!defaultFont.isNull("@attributes")) {
					JSONObject at = defaultFont.getJSONObject("@attributes");
					editItem.FaceName = at.isNull("FaceName") ? "" : at.getString("FaceName");
					editItem.FontSize = at.isNull("FontSize") ? "" : at.getString("FontSize");
					editItem.FontColor = at.isNull("FontColor") ? "" : at.getString("FontColor");
				}
			}

			if (!jsonObject.isNull("Page")) {
				JSONArray arrPage = jsonObject.getJSONArray("Page");
				int pageCount = arrPage.length();
				// standingphoto 는 2페이지 고정
				int realPageCount = 2;

				// Saved page size is twice the entries counted: idphoto drops one cover entry,
				// photobook drops three, standingphoto keeps the fixed 2, and any other kind
				// counts every entry. With 5 Page entries this gives 8, 4, 2 and 10 respectively.
				if(bookKind.equalsIgnoreCase("idphoto")) {// 표지 1장을 제외한다.
					realPageCount = (pageCount - 1)*2;
				} else if(bookKind.equalsIgnoreCase("photobook")) {
					realPageCount = (pageCount - 3)*2;
				} else if(!bookKind.equalsIgnoreCase("standingphoto")) {
					realPageCount = pageCount*2;
				}
				// The count is stored as a string here, and the same int is stamped through
				// setnSavedPageSize on each attributed layout and each sticker.
				editItem.setsPageSize(String.valueOf(realPageCount));

				// page 배열 돌면서
				for (int i = 0; i < arrPage.length(); i++) {
					JSONObject objPage = arrPage.getJSONObject(i);
					PageDto pageDto = new PageDto();
					pageDto.setnPageIndex(i);
					pageDto.setsSessionId(sessionID);
					// The page ID is the session ID followed by the decimal current time plus the
					// loop index; session "S" at time 1000 gives "S1000" for page 0 and "S1001"
					// for page 1. This ID ties the title, background, layouts and stickers to the
					// page.
					String pageID = sessionID+(System.currentTimeMillis()+i);
					pageDto.setsPageId(pageID);

					String strPageType = "";

					// page type & title attributes
					if (!objPage.isNull("@attributes")) {
						JSONObject objPageAtt = objPage.getJSONObject("@attributes");
						// PageType wins when both attributes exist; CoverPage is only a fallback,
						// and a page with neither keeps an empty type.
						if (!objPageAtt.isNull("PageType")) {
							strPageType = objPageAtt.getString("PageType");
						} else if (!objPageAtt.isNull("CoverPage")) {
							strPageType = objPageAtt.getString("CoverPage");
						}
					}

					Log.d("test", "pageType : "+strPageType);

					pageDto.PageType = strPageType;

					// 페이지 내 타이틀문자 attributes
					if (strPageType.equalsIgnoreCase("1")) {
						// title
						TitleDto titleDto = new TitleDto();
						// Only pages of type "1" get a TitleDto, and it carries just the session
						// and page IDs, with no text or style taken from the JSON.
						titleDto.setsSessionId(sessionID);
						titleDto.setsPageId(pageID);
						pageDto.setmTitle(titleDto);
					}

					// 백그라운드
					if (objPage.isNull("BgImage")) {
					} else {
						// BgImage must be an array whose entries each have "@attributes" with a
						// LeftImage value, or the reads throw and the whole conversion returns
						// null. Entries with LeftImage "1" fill the left side and all others the
						// right, so a later entry for the same side overwrites an earlier one.
						JSONArray bgImageArray = objPage.getJSONArray("BgImage");
						BackgroundDto backgroundDto = new BackgroundDto();
						backgroundDto.setsPageId(pageID);
						backgroundDto.setsSessionId(sessionID);
						for (int j = 0; j < bgImageArray.length(); j++) {
							JSONObject objBgImage = bgImageArray.getJSONObject(j).getJSONObject("@attributes");
							if(objBgImage.getString("LeftImage").equalsIgnoreCase("1")) {// left
								if(!objBgImage.isNull("Color")) {
									backgroundDto.setnLeftColor(ImageUtil.convertColorReverse(objBgImage.getInt("Color")) - 16777216);
								}
								if(!objBgImage.isNull("FileName")) {
									String fileName = objBgImage.getString("FileName");
									fileName = StringUtil.backgroundFilenameCheck(fileName);
									// Background files are looked up under the app's internal
									// files directory, using the name as returned by
									// StringUtil.backgroundFilenameCheck.
									backgroundDto.setsLeftFilePath(context.getFilesDir().getAbsolutePath()+"/찍스디카북/background/"+fileName);
								}
								if(!objBgImage.isNull("WrapMode")) {
									backgroundDto.setnLeftWrapMode(objBgImage.getInt("WrapMode"));
								}
							} else {// right
								if(!objBgImage.isNull("Color")) {
									backgroundDto.setnRightColor(ImageUtil.convertColorReverse(objBgImage.getInt("Color")) - 16777216);
								}
								if(!objBgImage.isNull("FileName")) {
									String fileName = objBgImage.getString("FileName");
									fileName = StringUtil.backgroundFilenameCheck(fileName);
									backgroundDto.setsRightFilePath(context.getFilesDir().getAbsolutePath()+"/찍스디카북/background/"+fileName);
								}
								if(!objBgImage.isNull("WrapMode")) {
									backgroundDto.setnRightWrapMode(objBgImage.getInt("WrapMode"));
								}
							}
						}
						pageDto.setmBackground(backgroundDto);
					}

					// 플레이스 홀더
					if (objPage.isNull("Image")) {
					} else {
						JSONArray imageJSONArray = null;
						// Image may hold one object or an array of them, so a lone object is
						// wrapped in a new array and goes through the same loop.
						if (objPage.get("Image") instanceof JSONObject) {
							imageJSONArray = new JSONArray();
							imageJSONArray.put(objPage.getJSONObject("Image"));
						} else if (objPage.get("Image") instanceof JSONArray) {
							imageJSONArray = objPage.getJSONArray("Image");
						}

						for (int j = 0; j < imageJSONArray.length(); j++) {
							JSONObject objImage = imageJSONArray.getJSONObject(j);
							LayoutDto objLayoutInfoDto = new LayoutDto();

							if (!objImage.isNull("@attributes")) {
								JSONObject attributesObj = objImage.getJSONObject("@attributes");
								// Only entries with "@attributes" get a layout ID, and the
								// emptiness check before adding to the page relies on this. An
								// entry without attributes is therefore dropped even when it has
								// FaceDetect data.
								objLayoutInfoDto.setsLayoutID(pageID+(System.currentTimeMillis()+j));
								objLayoutInfoDto.setsPageId(pageID);
								objLayoutInfoDto.setsSessionId(sessionID);
								objLayoutInfoDto.setnDrawNo(j);
								objLayoutInfoDto.ClipType = getStringJson(attributesObj, "ClipType"); // 클립 타입
								objLayoutInfoDto.ImageType = getStringJson(attributesObj, "ImageType"); // 이미지 타입
								objLayoutInfoDto.LayoutRect = getStringJson(attributesObj, "LayoutRect"); // 레이아웃의 좌표

								// Placeholders start with no photo applied: zero rectangles and
								// empty file fields. Only the frame, mask, line and adjustment
								// attributes come from the JSON.
								objLayoutInfoDto.ImageRect="0,0,0,0"; // 적용된 이미지의 좌표
								objLayoutInfoDto.CropRect="0,0,0,0"; // 적용된 이미지의 잘린 이미지 좌표
								objLayoutInfoDto.FilePath="";			// 적용된 이미지의 파일경로
								objLayoutInfoDto.FileURL="";
								objLayoutInfoDto.FileName="";

								objLayoutInfoDto.Angle = getStringJson(attributesObj, "Angle"); // 각도
								objLayoutInfoDto.ImageRotateType = getStringJson(attributesObj, "ImageRotateType"); // 이미지 회전 타입
								objLayoutInfoDto.Effect = getStringJson(attributesObj, "Effect"); // 이펙트
								objLayoutInfoDto.Contrast = getStringJson(attributesObj, "Contrast"); // 대비
								objLayoutInfoDto.Transparancy = getStringJson(attributesObj, "Transparancy"); // 투명도
								objLayoutInfoDto.Brightness = getStringJson(attributesObj, "Brightness"); // 밝기
								objLayoutInfoDto.Saturation = getStringJson(attributesObj, "Saturation"); // 포화
								objLayoutInfoDto.ColorTemp = getStringJson(attributesObj, "ColorTemp"); // 톤
								objLayoutInfoDto.Straight = getStringJson(attributesObj, "Straight"); // 기울이기

								objLayoutInfoDto.MaskRotateType = getStringJson(attributesObj, "MaskRotateType"); // 마스크 회전각도
								objLayoutInfoDto.MaskIndex = getStringJson(attributesObj, "MaskIndex"); // 마스크 인덱스
								objLayoutInfoDto.MaskType = getStringJson(attributesObj, "MaskType"); // 마스크 타입
								objLayoutInfoDto.MaskRect = getStringJson(attributesObj, "MaskRect"); // 마스크 좌표

								objLayoutInfoDto.lineStyle = getStringJson(attributesObj, "lineStyle"); // 라인 스타일
								objLayoutInfoDto.linePos = getStringJson(attributesObj, "linePos"); // 라인 위치
								objLayoutInfoDto.lineColor = getStringJson(attributesObj, "lineColor"); // 라인 색상
								objLayoutInfoDto.lineDepth = getStringJson(attributesObj, "lineDepth"); // 라인 두께
								objLayoutInfoDto.linePadding = getStringJson(attributesObj, "linePadding"); // 라인 패딩

								objLayoutInfoDto.setnSavedPageSize(realPageCount);
							}

							// 얼굴 인식 정보
							if (!objImage.isNull("FaceDetect")) {
								if (!objImage.getJSONObject("FaceDetect").isNull("@attributes")) {
									JSONObject attributesObj = objImage.getJSONObject("FaceDetect").getJSONObject("@attributes");
									objLayoutInfoDto.nTotal = getStringJson(attributesObj, "nTotal");
									objLayoutInfoDto.nAlarm = getStringJson(attributesObj, "nAlarm");
									objLayoutInfoDto.Error = getStringJson(attributesObj, "Error");
									objLayoutInfoDto.ShowAlarm = getStringJson(attributesObj, "ShowAlarm");
								}
							}

							if(!TextUtils.isEmpty(objLayoutInfoDto.getsLayoutID()))
								pageDto.getmLayoutArray().add(objLayoutInfoDto);
						}
					}

					// 스티커정보 세팅
					if (objPage.isNull("ClipArt")) {
					} else {
						JSONArray clipArtJSONArray = null;

						// ClipArt gets the same single-object-or-array handling as Image.
						if (objPage.get("ClipArt") instanceof JSONObject) {
							JSONObject clipArt = objPage.getJSONObject("ClipArt");
							clipArtJSONArray = new JSONArray();
							clipArtJSONArray.put(clipArt);
						} else if (objPage.get("ClipArt") instanceof JSONArray) {
							clipArtJSONArray = objPage.getJSONArray("ClipArt");
						}

						for (int j = 0; j < clipArtJSONArray.length(); j++) {
							JSONObject objClipArtJSONObject = clipArtJSONArray.getJSONObject(j);

							// Clip art entries without "@attributes" are skipped entirely.
							if (!objClipArtJSONObject.isNull("@attributes")) {
								JSONObject attributesObj = objClipArtJSONObject.getJSONObject("@attributes");
								StickerDto stickerDto = new StickerDto();
								stickerDto.setsStickerId(pageID+(System.currentTimeMillis()+j));

								// Backslashes are stripped, and the text after the last dot is
								// replaced by "png". So "star.gif" becomes "star.png", stored as
								// coverPath + "/Image/star.png".
								String fileName = getStringJson(attributesObj, "FileName").replace("\\", "");
								fileName = fileName.replace(fileName.split("\\.")[fileName.split("\\.").length-1], "png");			// 스티커 이미지 확장자를 png로 변환

								stickerDto.FileName = coverPath+"/Image/"+fileName;
								stickerDto.ImageType = getStringJson(attributesObj, "ImageType");
								stickerDto.ClipType = getStringJson(attributesObj, "ClipType");
								stickerDto.Angle = getStringJson(attributesObj, "Angle");
								stickerDto.ImageRect = getStringJson(attributesObj, "ImageRect");
								stickerDto.CropRect = getStringJson(attributesObj, "CropRect");
								stickerDto.ImageRotateType = getStringJson(attributesObj, "ImageRotateType");
								stickerDto.LayoutRect = getStringJson(attributesObj, "LayoutRect");
								stickerDto.setsPageId(pageID);
								stickerDto.setsSessionId(sessionID);
								stickerDto.setnSavedPageSize(realPageCount);

								pageDto.getmStickerArray().add(stickerDto);
								Log.d("test", "fileName : " + stickerDto.FileName);
							}
						}
					}

					// Each page is appended only after all its parts are built, so page order in
					// the EditItem follows the Page array.
					editItem.getPageArray().add(pageDto);
				}
			}
			return editItem;
		} catch (Exception e) {
			// Any exception aborts the conversion; the stack trace is printed and null is returned
			// below.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the value for key as a string, or "" when obj is null, the key is missing or JSON
	 * null, or the read fails. getString gives non-string values such as numbers in their string
	 * form.
	 */
	public static String getStringJson(JSONObject obj, String key) {
		String value = "";
		if (obj != null) {
			try {
				if (!obj.isNull(key))
					value = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Integer counterpart of getStringJson with 0 as the default; getInt also accepts numeric
	 * strings, so "12" gives 12.
	 */
	protected static int getIntJson(JSONObject obj, String key) {
		int value = 0;
		if (obj != null) {
			try {
				if (!obj.isNull(key))
					value = obj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}
}
