/*
 * Exports the image of each basket item whose idphoto_order_type is not "0" into the public
 * Downloads folder on a background task, then stamps one order time on the whole list in the
 * database. The constructor starts that save task and, without waiting for it, asks
 * LocalPushPresenter for the local push data. Only a successful reply leads to the update-check
 * POST, which stores the invite URLs in preferences. When saving ends, the caller's callback runs
 * first, then either the order-time update starts or a popup offers to dial a support number.
 * Network failures show a popup whose button finishes the activity.
 */
package com.fenrorex.idphoto.manager;

import com.fenrorex.idphoto.data.AppApiData;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.manager.download.DownloadManager_Q_30;
import com.fenrorex.idphoto.presenter.LocalPushPresenter;
import com.fenrorex.idphoto.response.ResponseLocalPush;
import com.fenrorex.idphoto.rest.ZXRestService;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ResetBasketManager {

	private String TAG = "ResetBasketManager";

	/**
	 * Run once from SaveBasketData.onPostExecute, before the success check, so the caller learns
	 * the save ended whether or not every image was written.
	 */
	private final CallbackResetBasket callbackResetBasket;

	public ResetBasketManager(RootActivity activity, ArrayList<BasketDto> orderLists, CallbackResetBasket callbackResetBasket) {

		// This instance is shared by both background tasks, while actionUpdateCheck uses
		// BasketDao.getInstance instead.
		BasketDao basketDao = new BasketDao(activity);
		this.callbackResetBasket = callbackResetBasket;
		new SaveBasketData(activity, basketDao, orderLists).execute();
		// Starts right after the save task is queued, so the update check may read the basket
		// before or after the background tasks have changed its rows.
		actSetLocalPush(activity);
	}

	/**
	 * Requests the local push data; only onSuccess leads on to actionUpdateCheck, and the response
	 * itself is not read here.
	 */
	private void actSetLocalPush(RootActivity activity) {
		LocalPushPresenter.getLocalPush(new LocalPushPresenter.GetLocalPushListener() {
			@Override
			public void onSuccess(ResponseLocalPush responseLocalPush) {
				actionUpdateCheck(activity);
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
				// A non-empty message goes into a popup whose button finishes the activity; an
				// empty one gives only a centred toast with empty text and leaves the activity
				// open.
				if (!TextUtils.isEmpty(errorMsg)) {
					PopupUtil.showBasicPopup(activity, errorMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							activity.finish();
						}
					});
				} else {
					ToastUtils.showToastCenter(activity, "");
				}
			}
		});
	}

	private void actionUpdateCheck(RootActivity activity) {
		RequestParams params = new RequestParams();

		String device_keychain = activity.getDeviceId_2();
		String appversion = activity.getVersionCode(activity) + "";
		String device = AndroidUtils.getDeviceName();

		params.put("appkind", "2");
		params.put("device_keychain", device_keychain);
		params.put("device", device);
		params.put("appversion", appversion);
		params.put("part", "13");

		// Rows selected with SELECT_MODE_NOT_ORDERED, counted when this request is built and sent
		// as a string in the basket field.
		int cnt = BasketDao.getInstance(activity).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED);
		params.put("basket", cnt + "");

		String host = AppApiData.API_UPDATE_CHECK_;
		ZXRestService.post(host, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A parse error or a null responseDto throws inside the try and is ignored, so
				// both preference values stay as they were.
				try {
					Gson gson = new Gson();
					ResponseUpdateCheck responseDto = gson.fromJson(responseString, ResponseUpdateCheck.class);

					PrefUtil.setPrefData(activity, AppData.data_invite_url, responseDto.invite_url);
					PrefUtil.setPrefData(activity, AppData.data_invite_imgurl, responseDto.invite_imgurl);

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Either branch finishes the activity once the popup button is pressed; only the
				// text differs, with the network-error string used when the server sent no body.
				if (TextUtils.isEmpty(responseString)) {
					PopupUtil.showBasicPopup(activity, activity.getString(R.string.text_network_error), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
				} else {
					PopupUtil.showBasicPopup(activity, responseString, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
				}

			}
		});
	}

	/**
	 * True whenever a path comes back. saveImageToStorage_Order returns an empty path when the
	 * Downloads folder cannot be created or the copy into it fails. The file is named after the current epoch
	 * milliseconds.
	 */
	private boolean downloadImage(Activity activity, BasketDto basInfo) {
		// An empty subFolder puts the copy straight into the Downloads root.
		String path = new DownloadManager_Q_30().saveImageToStorage_Order(activity, basInfo, "", System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG);
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return true;
	}

	/**
	 * Stamps every item of the full order list, including items SaveBasketData skipped, with one
	 * order time.
	 */
	public class OrderCompleteItemAll extends AsyncTask<Void, Void, Void> {

		private final Activity activity;
		private final BasketDao basketDao;
		private final ArrayList<BasketDto> orderLists;

		public OrderCompleteItemAll(Activity activity, ArrayList<BasketDto> orderLists, BasketDao basketDao) {
			this.activity = activity;
			this.orderLists = orderLists;
			this.basketDao = basketDao;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AndroidUtils.showProgress(activity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				String orderTime = System.currentTimeMillis() + "";
				for (BasketDto basketDto : orderLists) {

					boolean isUpdated = false;

					basketDto.setOrderTime(orderTime);
					long updatedRows = basketDao.updateBasketDto(basketDto);
					// Anything but exactly one updated row, whether 0 or several, is only logged,
					// and the loop goes on to the next item.
					if (updatedRows == 1) {
						isUpdated = true;
					}

					if (isUpdated == false) {
						Log.d(TAG, "장바구니 제거 실패");
					}
				}
			} catch (Exception e) {
				// An exception ends the loop, so later items are not updated in the database; the
				// error is only printed.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			AndroidUtils.dismissProgress();
		}
	}

	public interface CallbackResetBasket {
		void callback();
	}

	private class SaveBasketData extends AsyncTask<Void, Void, Boolean> {

		private final Activity activity;
		private final BasketDao basketDao;

		private final ArrayList<BasketDto> orderLists;
		private ArrayList<Object> failLists;

		public SaveBasketData(Activity activity, BasketDao basketDao, ArrayList<BasketDto> orderLists) {
			this.activity = activity;
			this.orderLists = orderLists;
			this.basketDao = basketDao;
		}

		@Override
		protected void onPreExecute() {
			AndroidUtils.showProgress(activity);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			ArrayList<BasketDto> list = new ArrayList<>();
			// Items whose idphoto_order_type is "0" get no image copy; the field must be non-null,
			// since equals is called on it.
			for (int i = 0; i < orderLists.size(); i++) {
				BasketDto basInfo = orderLists.get(i);
				if (!basInfo.idphoto_order_type.equals("0")) {
					list.add(basInfo);
				}
			}

			boolean allSaved = false;
			failLists = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				BasketDto basInfo = list.get(i);
				// Worked case: if the first try fails, up to three more follow, four attempts in
				// all. The item lands in failLists only when the try at reSaveCnt 2 also fails,
				// and a success at any retry breaks out.
				boolean downloadImage = downloadImage(activity, basInfo);
				if (!downloadImage) {
					for (int reSaveCnt = 0; reSaveCnt < 3; reSaveCnt++) {
						boolean isSaved = downloadImage(activity, basInfo);
						if (isSaved) {
							break;
						}

						if (reSaveCnt == 2) {
							failLists.add(basInfo);
						}
					}
				}
			}

			if (failLists.size() > 0) {
				// allSaved is never changed, so any failed item makes the result false.
				return allSaved;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			callbackResetBasket.callback();
			AndroidUtils.dismissProgress();
			// Success starts OrderCompleteItemAll with orderLists rather than the filtered list.
			// Any failed copy skips the database update and shows the popup instead.
			if (aBoolean) {
				// 장바구니 제거
				new OrderCompleteItemAll(activity, orderLists, basketDao).execute();
			} else {
				// The call button opens the dialer with a fixed number; cancelling the dialog does
				// nothing.
				new PopupMarkDialog(activity, activity.getString(R.string.error_save_in_gallery)
						, activity.getString(R.string.call)
						, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 전화
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1500-0000"));
						activity.startActivity(intent);
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
			}

			super.onPostExecute(aBoolean);
		}
	}
}
