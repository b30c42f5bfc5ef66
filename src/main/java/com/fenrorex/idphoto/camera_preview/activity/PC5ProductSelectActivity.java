/*
 * Shows the product choice screen for a finished ID photo and saves the choice into the local
 * basket. onCreate loads the photo bitmaps according to the mode: from a stored basket row for
 * MODE_BASKET and MODE_KEEP, or from the static results of the filter and background-removal
 * screens for MODE_REMOVE_BG. actionGetTemplate then fetches the template map and reads the price
 * map, fills the info texts, builds the list adapter and starts GetPaperBitmapAsync, which
 * composites the preview sheet and refreshes the list. Pressing next runs saveBasketData, which
 * may first ask the server for a flow index; actionBasketAsync then resizes by photo type and
 * order type and writes through BasketDao, and afterDB opens the basket on success. Button presses
 * share a one-second lock through isTouchable.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.basket.asynctask.GetWaterMarkBitmap;
import com.fenrorex.idphoto.camera_preview.adapter.CenterLayoutManager;
import com.fenrorex.idphoto.camera_preview.adapter.PC4Adapter;
import com.fenrorex.idphoto.camera_preview.adapter.PC5_ProductSelectAdapter;
import com.fenrorex.idphoto.camera_preview.presenter.IdPhotoFlowPresenter;
import com.fenrorex.idphoto.camera_preview.presenter.TemplatePresenter;
import com.fenrorex.idphoto.camera_preview.response.ResponseIdphotoFlow;
import com.fenrorex.idphoto.camera_preview.response.template.Type;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.dialog.TipPassPortDialog;
import com.fenrorex.idphoto.intro.activity.IntroActivity;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.utils.popup.sizechange.PopupResize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PC5ProductSelectActivity extends RootActivity implements View.OnClickListener
{
	private static String TAG = "PC5ProductSelectActivity";
	
	// 사용자 사진과 합성만 한 frameImg_Img (최종 이미지)
	public Bitmap mFrameImg_ImgBitmap;
	public Bitmap mFrameImg_ImgBitmap_scaled;
	// 1: 해당 id photo의 실제 배경제거된 Img 사진
	public Bitmap mImgBitmap_removeBg;
	/**
	 * On-disk copy of the cutout, passed to every BasketDto constructor in MODE_REMOVE_BG;
	 * onCreate closes the screen in MODE_KEEP and MODE_REMOVE_BG when it cannot be created.
	 */
	public File mImgBitmap_removeBg_TempFile;
	// 2: 해당 id photo 틀 정보
	public Bitmap mFrameImgBitmap;

	// UI
	public Button btn_next;
	ViewGroup btn_home;

	public ProgressBar progress_bar;


	/**
	 * The three modes decide where onCreate gets its bitmaps and how actionBasketAsync writes:
	 * MODE_BASKET updates the stored row in place, MODE_KEEP inserts a copy of it, and
	 * MODE_REMOVE_BG inserts a new row built from bitmaps.
	 */
	public static final int MODE_BASKET = 1;
    public static final int MODE_KEEP = 2;
    // 일반 신규 등록
	public static final int MODE_REMOVE_BG = 3;

	/**
	 * Read from the "mode" extra; any value other than the three constants skips every mode branch
	 * in onCreate and actionBasketAsync.
	 */
	public int mode;
    /**
     * Row loaded by the "uniqueId" extra in MODE_BASKET and MODE_KEEP; it stays null in
     * MODE_REMOVE_BG.
     */
    public BasketDto mBasketDto;

    private LinearLayout layout_btn_prev_next;

    private Activity mActivity;

    public Button btn_prev;
	public Bitmap mOriginImageBitmap;

    /**
     * Photo type code compared against string literals such as "3", "6", "7" and "8" throughout;
     * it comes from preferences and is replaced by the basket row's type in the basket modes.
     */
    public String mType;
    private String mTypeStr;
    public String mIdPhoto_flow_idx;
    public String mIdPhoto_order_type;
    /**
     * Background flag kept as a string: parsed as an int in the non-VISA path of onCreate, and
     * sent to the server and stored as is.
     */
    public String mIsBackgroundIndex;
    private String mIsGallery;
	public Bitmap mBgImageBitmap;
    /**
     * Index into the price map's idphoto array, set by actionGetTemplate to the first entry whose
     * type matches mType and read by saveBasketData.
     */
    private int idPhotoIndex;
	private PC5_ProductSelectAdapter pc5ProductSelectAdapter;
	/**
	 * Template map keyed by "type" plus mType; it stays null when the template JSON fails to
	 * parse, and then no adapter is created.
	 */
	private Map<String, Type> finalTypeMap;
	private ResponsePriceMap mResponsePriceMap;
	private CenterLayoutManager mCenterLayoutManager;
	private ViewGroup btn_pass_port;
    private TextView tv_kind1,tv_kind2,tv_cut1,tv_cut2;

    /**
     * onCreate reads the type from preferences or from the basket row, not from this "type" extra;
     * callers in MODE_BASKET or MODE_KEEP must also add a "uniqueId" extra, which this method does
     * not set.
     */
    public static Intent getIntent(Activity activity, String type, int mode)
    {
        Intent intent = new Intent(activity, PC5ProductSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("mode", mode);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc5_product_select);
        mActivity = this;
        mFrameImg_ImgBitmap = null;
        mImgBitmap_removeBg = null;
        // Views are bound before the mode branches because those branches toggle btn_prev and
        // btn_next.
        init();
        
        // getIntent
        Intent intent = getIntent();
        // Preference type is the default; both basket modes replace it with the stored row's type.
        mType = PrefUtil.getPrefData(mActivity,"type",null);
        mode = intent.getIntExtra("mode", 0);
        if(mode == MODE_BASKET) {
            // In MODE_BASKET the row is edited in place, so going back is hidden rather than
            // offered.
            btn_prev.setEnabled(false);
            btn_prev.setVisibility(View.GONE);
            String basketDtoUnique = intent.getStringExtra("uniqueId");
            mBasketDto = BasketDao.getInstance(this).selectBasketDto(basketDtoUnique);
            if(mBasketDto != null) {
                mType = mBasketDto.type;
                mIdPhoto_flow_idx = mBasketDto.idphoto_flow_idx;
                mIdPhoto_order_type = mBasketDto.idphoto_order_type;
                mIsGallery = mBasketDto.is_gallery;
                mIsBackgroundIndex = mBasketDto.is_background;
        		mImgBitmap_removeBg = Commons.byteArrayToBitmap(
						Commons.loadImageInternalStorage(mActivity, mBasketDto.image_path_removebg)
				);

                mFrameImgBitmap = Commons.byteArrayToBitmap(
                        Commons.loadImageInternalStorage(mActivity, mBasketDto.specification_file_path));
                if (!TextUtils.isEmpty(mBasketDto.image_background_path)) {
                    mBgImageBitmap = Commons.byteArrayToBitmap(
                            Commons.loadImageInternalStorage(mActivity, mBasketDto.image_background_path));
                }
            } else {
            	// A missing row leaves this screen open with no template loaded, so saveBasketData
            	// returns early on each press because no adapter exists.
            	return;
            }
        } else if (mode == MODE_KEEP) {
	        String basketDtoUnique = intent.getStringExtra("uniqueId");
	        mBasketDto = BasketDao.getInstance(this).selectBasketDto(basketDtoUnique);
	        if(mBasketDto == null) {
		        return;
	        }
	        mType = mBasketDto.type;
	        mIdPhoto_flow_idx = mBasketDto.idphoto_flow_idx;
	        mIdPhoto_order_type = mBasketDto.idphoto_order_type;
		    mIsBackgroundIndex = mBasketDto.is_background;
            mIsGallery = mBasketDto.is_gallery;
			try
	        {
		        // Only a failure to create the temp file leaves it null and closes the screen
		        // below; a copy error is logged and the flow continues.
		        mImgBitmap_removeBg_TempFile = File.createTempFile("mImgBitmap_removeBg_TempFile","jpg");
		        Commons.copyFile(new File(Commons.getInternalStoragePath(mActivity)+mBasketDto.image_path_removebg),
				        mImgBitmap_removeBg_TempFile);

	        }
	        catch (IOException e)
	        {
		        e.printStackTrace();
	        }
	        
	        mImgBitmap_removeBg = Commons.byteArrayToBitmap(
			        Commons.loadImageInternalStorage(mActivity, mBasketDto.image_path_removebg)
			);

			if(mImgBitmap_removeBg_TempFile == null) {
		        finish();
		        return;
	        }
	        // Registers the temp copy for deletion when the VM exits.
	        mImgBitmap_removeBg_TempFile.deleteOnExit();

	        mFrameImgBitmap = Commons.byteArrayToBitmap(
			        Commons.loadImageInternalStorage(mActivity,mBasketDto.specification_file_path));

	        if(!TextUtils.isEmpty(mBasketDto.image_origin_path)) {
		        mOriginImageBitmap = Commons.byteArrayToBitmap(Commons.loadImageInternalStorage(mActivity, mBasketDto.image_origin_path));
	        }
	        if(!TextUtils.isEmpty(mBasketDto.image_background_path)) {
		        mBgImageBitmap = Commons.byteArrayToBitmap(Commons.loadImageInternalStorage(mActivity, mBasketDto.image_background_path));
	        }
        } else if (mode == MODE_REMOVE_BG) {
            mIsGallery = PrefUtil.getPrefData(mActivity, AppData.DATA_IS_GALLERY, "0");
            // The background flag and the bitmaps are read from static fields that the earlier
            // screens left behind, so this mode depends on those screens having run in the same
            // process.
            mIsBackgroundIndex = PC4RemoveBgActivity.isBackgroundIndex;
			if(IDPhotoUtils.isVISA(mType)) {
				mOriginImageBitmap = PC3FilterActivity.filteredBitmap;
				mImgBitmap_removeBg = PC4RemoveBgActivity.resultBitmap;
				mBgImageBitmap = PC4Adapter.bgBitmap;
				// For VISA types the character "1" is appended to the flag string, and the
				// background-removed result is used whatever the flag was.
				mIsBackgroundIndex += "1";
			} else {
                // A flag of 0 means no background removal, so the filtered photo serves as both
                // the cutout and the original and no background bitmap is set.
                if (Integer.parseInt(mIsBackgroundIndex) == 0) {
                    mImgBitmap_removeBg = PC3FilterActivity.filteredBitmap;
                    mOriginImageBitmap = PC3FilterActivity.filteredBitmap;
                } else {
                    mOriginImageBitmap = PC3FilterActivity.filteredBitmap;
                    mImgBitmap_removeBg = PC4RemoveBgActivity.resultBitmap;
                    mBgImageBitmap = PC4Adapter.bgBitmap;
                }
			}

	        // The cutout is written to a temp JPEG and then decoded back from it, so the bitmap
	        // kept in memory matches the file content later stored with the basket row.
	        mImgBitmap_removeBg_TempFile = Commons.saveBitmap_inTempFile(
	        		mImgBitmap_removeBg, "mImgBitmap_removeBg_TempFile","jpg");
	        
	        if(mImgBitmap_removeBg_TempFile == null) {
		        finish();
		        return;
	        }
	        mImgBitmap_removeBg_TempFile.deleteOnExit();
	        // 임시 파일에서 비트맵을 다시 읽어온다.
	        mImgBitmap_removeBg = Commons.byteArrayToBitmap(Commons.loadBitmapBytes_File(mActivity, mImgBitmap_removeBg_TempFile));
	        btn_next.setEnabled(false);
		}

		// Every mode needs a cutout; without one, saving and compositing cannot proceed.
		if(mImgBitmap_removeBg == null) {
        	finish();
        	return;
        }

		// 여권사진이 아닐때 여권분할 버튼 숨김
		btn_pass_port.setVisibility(View.GONE);
		// The passport split tip button shows only for VISA types and type "3".
		if(IDPhotoUtils.isVISA(mType) || mType.equals("3")) {
			btn_pass_port.setVisibility(View.VISIBLE);
		}

		actionGetTemplate();
    }
    

	/**
	 * Binds the views and sets up the list. When offline it shows a dialog that closes the
	 * activity on confirmation, but setup continues in the meantime.
	 */
	private void init()
	{
		// 네트워크 연결 안되있을 경우, 끊어버린다.
		if(!ZXNetworkManagingApplication.isConnected()) {
			new PopupMarkDialog(this, getResources().getString(R.string.text_network_error_english) ,
					getResources().getString(R.string.text_network_error), getResources().getString(R.string.zx_ok) ,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();
						}
					});
		}
		mActivity = this;
		
		recycler_view_info = (RecyclerView)findViewById(R.id.recycler_view_info);

	    btn_pass_port = findViewById(R.id.btn_pass_port);

	    btn_prev = (Button)findViewById(R.id.btn_prev);
	    btn_home = findViewById(R.id.btn_home);
		progress_bar = findViewById(R.id.progress_bar);

		// right Info.
		tv_kind1 = findViewById(R.id.tv_kind1);
		tv_kind2 = findViewById(R.id.tv_kind2);
		tv_cut1 = findViewById(R.id.tv_cut1);
		tv_cut2 = findViewById(R.id.tv_cut2);
		layout_btn_prev_next = (LinearLayout)findViewById(R.id.layout_btn_prev_next);
		progress_bar = (ProgressBar)findViewById(R.id.progress_bar);

	    btn_pass_port.setOnClickListener(this);
	    btn_next = findViewById(R.id.btn_next);
       
	    btn_next.setText(getResources().getString(R.string.picture_confirm_next));
	    
	    btn_next.setOnClickListener(this);
	    btn_prev.setOnClickListener(this);
	    btn_home.setOnClickListener(this);
		// CenterLayoutManager is kept in a field so actionGetTemplate can scroll the checked item
		// into view.
		mCenterLayoutManager = new CenterLayoutManager(mActivity, RecyclerView.VERTICAL, false);
		recycler_view_info.setLayoutManager(mCenterLayoutManager);
		
		// Posted so the alpha change runs after the view is attached and laid out.
		layout_btn_prev_next.post(new Runnable()
		 {
			@Override
			public void run()
			{
				layout_btn_prev_next.setAlpha(0.95f);
			}
		});
	}
	
	@Override
	public void onClick(View view)
	{
		if(!isTouchable) {
			return;
		}
		processBtnLock();
		// 이전 버튼
		if(view == btn_prev) {
			this.onBackPressed();
		}
		// 다음 버튼
		else if(view == btn_next) {
			saveBasketData();
		}
		if(view == btn_pass_port) {
			// 여권분할버튼 눌렀을 때 팁이미지 프로그램
			if(IDPhotoUtils.isVISA(mType) || mType.equals("3")) {
				TipPassPortDialog tipPassportDialog = new TipPassPortDialog(this, false, mType);
				if(tipPassportDialog.doShow) tipPassportDialog.show();
			}
		}
		if(view == btn_home) {
			// Outside MODE_REMOVE_BG the user goes straight back to the main screen; in
			// MODE_REMOVE_BG, unsaved work is at stake, so a confirmation dialog comes first with
			// its message read from preferences, falling back to an empty string.
			if(mode != MODE_REMOVE_BG) {
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity,
				// so the photo flow screens leave the back stack.
				startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				// msg 불러오기 실패시 빈 문자열 대체적용.
				new PopupMarkDialog(this, PrefUtil.getPrefData(this, AppData.data_delivery_back_msg,""), getResources().getString(R.string.zx_yes),
						getResources().getString(R.string.zx_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startActivity(new Intent(PC5ProductSelectActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{

					}
				});
			}

		}
	}
	
	@Override
    public void onBackPressed() {
		finish();
    }
	
	/**
	 * Collects the chosen order type from the adapter and saves. It does nothing until the
	 * template, price map, cutout and frame are all present, then passes the index of the first
	 * checked item (or -1 if none is checked) as the order type.
	 */
	private void saveBasketData()
	{
		if(pc5ProductSelectAdapter == null) {
			return;
		}
		if(mImgBitmap_removeBg == null) {
			return;
		}
		if(mFrameImgBitmap == null) {
			return;
		}
		if(mResponsePriceMap == null) {
			return;
		}
		int pos = 0;
		boolean isChecked = false;
		// Example: with checkedArr = {false, true, true}, the loop stops at index 1, so the order
		// type is 1 and the later checks are ignored.
		for(int i = 0 ; i < pc5ProductSelectAdapter.checkedArr.length ; i++) {
			if(pc5ProductSelectAdapter.checkedArr[i] ) {
				isChecked = true;
				pos = i;
				break;
			}
		}
		if(!isChecked) {
			pos = -1;
		}
		int idphoto_order_type = pos;

		// 인물사진 idphoto 정보를 얻어온다.
		final ResponsePriceMap.IdPhoto idPhoto = mResponsePriceMap.data.idphoto[idPhotoIndex];

		// A new photo has no flow index yet, so one is requested from the server with the type and
		// background flag; saving runs only after a response with rtncode "200", and any other
		// response just closes the progress dialog.
		if(TextUtils.isEmpty(mIdPhoto_flow_idx)) {
			HashMap<String,String> paramMap = new HashMap<>();
			paramMap.put("type", mType);
			paramMap.put("is_background", mIsBackgroundIndex);
			AndroidUtils.showProgress(mActivity);
			IdPhotoFlowPresenter.getIdPhotoFlow(this, paramMap, new IdPhotoFlowPresenter.GetIdphotoFlowListener()
			{
				@Override
				public void onSuccess(ResponseIdphotoFlow response)
				{
					AndroidUtils.dismissProgress();
					if(response != null && !TextUtils.isEmpty(response.rtncode) && response.rtncode.equals("200")) {
						mIdPhoto_flow_idx = response.data.idphoto_flow_idx;
						// 비트맵 추출작업 + db저장
						actionBasketAsync(idphoto_order_type, idPhoto);
					}
				}

				@Override
				public void onFailure(int resultCode, String errorMsg)
				{
					AndroidUtils.dismissProgress();
					// A server message is shown when present; otherwise a generic network error is
					// shown.
					if(!TextUtils.isEmpty(errorMsg)) {
						new PopupMarkDialog(PC5ProductSelectActivity.this, errorMsg, PC5ProductSelectActivity.this.getResources().getString(R.string.zx_ok));
					} else {
						new PopupMarkDialog(PC5ProductSelectActivity.this, PC5ProductSelectActivity.this.getResources().getString(R.string.zx_send_network_disconnect),
								PC5ProductSelectActivity.this.getResources().getString(R.string.zx_ok));
					}
				}
			});
		} else {
			// 비트맵 추출작업 + db저장
			actionBasketAsync(pos, idPhoto);
		}

	}

	/**
	 * Writes the basket row for the chosen order type. Order types "1" and "2" go through
	 * type-specific resizing, "0" saves without resizing, and in MODE_REMOVE_BG and MODE_KEEP any
	 * other value (such as -1 for no choice) writes nothing.
	 */
	private void actionBasketAsync(
			int idphoto_order_type, ResponsePriceMap.IdPhoto idPhoto
			)
	{
		String idphoto_order_type_String = idphoto_order_type + "";
		if (mode == MODE_BASKET) {
			// 바스켓 진입시
			if(mBasketDto == null) {
				return;
			}
			mBasketDto.idphoto_order_type = idphoto_order_type_String;
			// Keeps the stored pass size before any popup replaces it.
			tempTypePassSize = mBasketDto.type_pass_port_size;
			mBasketDto.setDate();
			boolean isResize = false;
			if(mBasketDto.idphoto_order_type.equals("1") || mBasketDto.idphoto_order_type.equals("2")) {
				isResize = true;
			}

			// For type "6" the stored cutout is reloaded from internal storage and resized with
			// bounds 600 and 1200 before being stored as the order image.
			if (mType.equals("6") && isResize) {
				Bitmap inBitmap =
						IDPhotoUtils.resizeUSA(Commons.loadImageInternalStorage_Bitmap(mActivity, mBasketDto.image_path_removebg), 600, 1200, true);
				mBasketDto.getOrderPath(mActivity);
				boolean isSuccess = mBasketDto.putResizeBitmap(mActivity, inBitmap);
				if(isSuccess) {

					long rowId = BasketDao.getInstance(this).updateBasketDto(mBasketDto);
					afterDB(rowId);
				}
			}else if(mType.equals("3") && isResize) {
				// 리사이징 팝업을 띄운다.
				PopupResize dialog = new PopupResize(this, mImgBitmap_removeBg);
				dialog.setListener(new PopupResize.OkListener(){
					@Override
					public void resize(Bitmap image, String type)
					{
						if(image != null) {
							BasketDao basketDao = BasketDao.getInstance(PC5ProductSelectActivity.this);
							boolean isSuccess = mBasketDto.putResizeBitmap(mActivity, image);
							mBasketDto.setType_pass_port_size(type);
							if(isSuccess) {
								long rowId = basketDao.updateBasketDto(mBasketDto);
								afterDB(rowId);
							}
						}
					}
				});
				dialog.show();
			} else {
				long rowId = BasketDao.getInstance(this).updateBasketDto(mBasketDto);
				afterDB(rowId);
			}
		} else if (mode == MODE_REMOVE_BG) {
			//--------------------------------------------------
			//	일반 신규 등록시..
			if(mType.equals("3") && tempTypePassSize == null) {
				tempTypePassSize = "2";
			}

			boolean isResize = false;
			if(idphoto_order_type_String.equals("1") || idphoto_order_type_String.equals("2")) {
				isResize = true;
			}
			if (isResize) {
				if(mType.equals("3")) {
						// 리사이징 팝업을 띄운다.
						PopupResize dialog = new PopupResize(this, mImgBitmap_removeBg);
						dialog.setListener(new PopupResize.OkListener(){
							@Override
							public void resize(Bitmap image, String type)
							{
								if(image != null) {
									afterResize(idPhoto, idphoto_order_type, type, image);
								}
							}
						});
						dialog.show();

				} else if(mType.equals("6")) {

					// Type "6" bounds: a longer side above 1199 is scaled down to 1199, and
					// otherwise a shorter side below 601 is scaled up to at least 601. Example:
					// 1000x2398 gives ratio 1199/2398 = 0.5, so 500x1199; floor on the way down
					// and ceil on the way up keep the result inside the bounds.
					int imgWidth =  mImgBitmap_removeBg.getWidth();
					int imgHeight = mImgBitmap_removeBg.getHeight();
					int max = Math.max(imgWidth, imgHeight);

					if(max > 1199) { // 1200 보다 클 때
						float ratio = 1199f / max;
						imgWidth = (int)Math.floor((float)imgWidth * ratio);
						imgHeight = (int)Math.floor((float)imgHeight * ratio);
						mImgBitmap_removeBg = IDPhotoUtils.bitmapResizer5F(mActivity, mImgBitmap_removeBg, imgWidth, imgHeight);
					} else {
						int min = Math.min(imgWidth, imgHeight);
						if(min < 601) {
							float ratio = 601f / min;
							imgWidth = (int)Math.ceil((float)imgWidth * ratio);
							imgHeight = (int)Math.ceil((float)imgHeight * ratio);
							mImgBitmap_removeBg = IDPhotoUtils.bitmapResizer5F(mActivity, mImgBitmap_removeBg, (float)imgWidth, (float)imgHeight);
						}
					}

					afterResize(idPhoto, idphoto_order_type, mType,  mImgBitmap_removeBg);
				} else if(mType.equals("7")) {
					// 공통 규격
					int th_min_258 = 355, th_min_354 = 473;
					int th_max_258 = 419, th_max_354 = 559;
					int imgWidth = mImgBitmap_removeBg.getWidth();
					int imgHeight = mImgBitmap_removeBg.getHeight();
					if(imgWidth <= th_max_258 && imgHeight <= th_max_354) {
						// 최소 크기보다 작으면 확대
						if(imgWidth < th_min_258 || imgHeight < th_min_354) {
							float ratio = 1f;
							float subMinusWidth = th_min_258 - imgWidth;
							float subMinusHeight = th_min_354 - imgHeight;
							if(subMinusWidth > subMinusHeight) {
								ratio = (float)th_min_258 / (float)imgWidth;
							} else {
								ratio = (float)th_min_354 / (float)imgHeight;
							}
							int resizedWidth = (int)Math.ceil(imgWidth * ratio);
							int resizedHeight = (int)Math.ceil(imgHeight * ratio);
							imgHeight = resizedHeight;
							imgWidth = resizedWidth;
							mImgBitmap_removeBg = IDPhotoUtils.bitmapResizer5F(mActivity, mImgBitmap_removeBg, (float)imgWidth, (float)imgHeight);
						}
					} else {
						// 최대 크기보다 크면 축소
						float ratio = 1f;
						float subMinusWidth = imgWidth - th_max_258;
						float subMinusHeight = imgHeight - th_max_354;
						if(subMinusWidth > subMinusHeight) {
							ratio = (float) th_max_258 / (float) imgWidth;
						} else {
							ratio = (float) th_max_354 / (float) imgHeight;
						}
						int resizedWidth = (int) Math.floor(imgWidth * ratio);
						int resizedHeight = (int) Math.floor(imgHeight * ratio);
						imgHeight = resizedHeight;
						imgWidth = resizedWidth;
						mImgBitmap_removeBg = IDPhotoUtils.bitmapResizer5F(mActivity, mImgBitmap_removeBg, (float) imgWidth, (float) imgHeight);
					}
					afterResize(idPhoto, idphoto_order_type, mType,  mImgBitmap_removeBg);
				} else if(mType.equals("8")) {
					// Type "8" is forced to exactly 600x600, whatever the aspect ratio.
					if(mImgBitmap_removeBg.getWidth() != 600 || mImgBitmap_removeBg.getHeight() != 600) {
						mImgBitmap_removeBg = IDPhotoUtils.bitmapResizer5F(mActivity, mImgBitmap_removeBg, 600f, 600f);
					}
					afterResize(idPhoto, idphoto_order_type, mType,  mImgBitmap_removeBg);
				} else {
					// Other types with order type "1" or "2" are inserted without resizing and
					// with an empty pass size.
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto(mActivity, idPhoto, mFrameImgBitmap, mImgBitmap_removeBg, mImgBitmap_removeBg_TempFile, mOriginImageBitmap,mBgImageBitmap,
							mIsGallery, mIdPhoto_flow_idx, mIsBackgroundIndex, idphoto_order_type + "");
					basketDto.setType_pass_port_size("");
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				}
			} else {
				// 프린트 수령 체크가 되어 있지 않으면 저장을 진행한다,
				if(idphoto_order_type_String.equals("0")) {
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto(mActivity, idPhoto, mFrameImgBitmap, mImgBitmap_removeBg, mImgBitmap_removeBg_TempFile, mOriginImageBitmap,mBgImageBitmap,
							mIsGallery, mIdPhoto_flow_idx, mIsBackgroundIndex, idphoto_order_type + "");
					if(mType.equals("3")) {
						basketDto.setType_pass_port_size("2");
					}
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				}
			}
		} else if (mode == MODE_KEEP) {
			//--------------------------------------------------
			// 수정시..
			if(mType.equals("3") && tempTypePassSize == null) {
				if(mBasketDto != null && !TextUtils.isEmpty(mBasketDto.type_pass_port_size)) {
					tempTypePassSize = mBasketDto.type_pass_port_size;
				}
			}



			boolean isResize = false;
			if(idphoto_order_type_String.equals("1") || idphoto_order_type_String.equals("2")) {
				isResize = true;
			}
			if (isResize) {
				if(mType.equals("3")) {
					// 리사이징 팝업을 띄운다.
					PopupResize dialog = new PopupResize(this, mImgBitmap_removeBg);
					dialog.setListener(new PopupResize.OkListener(){
						@Override
						public void resize(Bitmap image, String type)
						{
							if(image != null) {
								afterResize(idPhoto, idphoto_order_type, type, image);
							}
						}
					});
					dialog.show();

				} else if(mType.equals("6")) {
					BasketDao basketDao = BasketDao.getInstance(this);
					// MODE_KEEP inserts a new row copied from mBasketDto with the new order type,
					// so the original row stays; types "6", "7" and "8" store the type code itself
					// as the pass size and are not resized here.
					BasketDto basketDto = new BasketDto().copyBasketDto(mActivity ,mBasketDto, idPhoto, idphoto_order_type_String);
					tempTypePassSize = mType;
					basketDto.setType_pass_port_size(tempTypePassSize);
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				} else if(mType.equals("7")) {
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto().copyBasketDto(mActivity ,mBasketDto, idPhoto, idphoto_order_type_String);
					tempTypePassSize = mType;
					basketDto.setType_pass_port_size(tempTypePassSize);
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				} else if(mType.equals("8")) {
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto().copyBasketDto(mActivity ,mBasketDto, idPhoto, idphoto_order_type_String);
					tempTypePassSize = mType;
					basketDto.setType_pass_port_size(tempTypePassSize);
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				}else {
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto().copyBasketDto(mActivity ,mBasketDto, idPhoto, idphoto_order_type_String);
					basketDto.setType_pass_port_size("");
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				}
			} else {
				// 프린트 수령 체크가 되어 있지 않으면 저장을 진행한다,
				if(idphoto_order_type_String.equals("0")) {
					BasketDao basketDao = BasketDao.getInstance(this);
					BasketDto basketDto = new BasketDto().copyBasketDto(mActivity ,mBasketDto, idPhoto, idphoto_order_type_String);
					if(mType.equals("3")) {
						basketDto.setType_pass_port_size("2");
					}
					long rowId = basketDao.insertBasketDto(basketDto);
					afterDB(rowId);
				}
			}
		}
	}


	/**
	 * Builds a new basket row from the current bitmaps, records the pass size, and stores the
	 * resized image into the row; the row is inserted only when storing the image succeeds, so a
	 * failed write adds nothing.
	 */
	private void afterResize(ResponsePriceMap.IdPhoto idPhoto, int idphoto_order_type, String type, Bitmap image)
	{
		BasketDao basketDao = BasketDao.getInstance(this);
		BasketDto basketDto = new BasketDto(mActivity, idPhoto, mFrameImgBitmap, mImgBitmap_removeBg, mImgBitmap_removeBg_TempFile, mOriginImageBitmap,mBgImageBitmap,
				mIsGallery, mIdPhoto_flow_idx, mIsBackgroundIndex, idphoto_order_type + "");
		tempTypePassSize = type;
		basketDto.setType_pass_port_size(tempTypePassSize);
		boolean isSuccess = basketDto.putResizeBitmap(mActivity, image);
		if(isSuccess) {
			long rowId = basketDao.insertBasketDto(basketDto);
			afterDB(rowId);
		}
	}

	/**
	 * A row id of -1 is treated as a failed write and only shows a toast; any other id opens the
	 * basket screen with the current type, and this activity stays on the back stack.
	 */
	private void afterDB(long rowId)
	{
		// DB에 저장이 잘 되었는지 확인한다.
		if(rowId == -1) {
			Log.d(TAG, "DB 저장 실패!!!!!!");
			
			// The toast is posted to the UI thread so this also works when afterDB is reached from
			// a callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, getResources().getString(R.string.picture_confirm_fail_save), Toast.LENGTH_SHORT).show();
				}
			});
			

		} else {
			Log.d(TAG, "DB 저장 완료");
			Intent intent = BasketActivity.getIntent(this, BasketActivity.BASKET_MODE_BASKET);
			intent.putExtra("type",mType);
			startActivity(intent);
		}
	}



    public RecyclerView recycler_view_info;
	/**
	 * Pass size handed to the next row written; it is set by the popup, the stored row or the type
	 * branches and defaults to "2" for type "3".
	 */
	public String tempTypePassSize;
	/**
	 * Downloads the template map from the preference URL and reads the price map from preferences.
	 * The OkHttp callback runs off the main thread, so view updates are sent through
	 * runOnUiThread, and the adapter is created inside a post on the button bar so its height is
	 * already measured.
	 */
	private void actionGetTemplate()
	{

		TemplatePresenter.getTemplate(PrefUtil.getPrefData(mActivity,"template_url",""), new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();

			}

			@Override
			public void onResponse(Call call, Response response) {
				// Only IOException is caught here; a JSON error is logged and leaves typeMap null,
				// which stops adapter creation further down.
				try {
					if(response.body() == null) {
						throw new NullPointerException("서버로부터 값을 받아오지 못하였습니다.");
					}
					String data = response.body().string();
					Map<String, Type> typeMap = null;
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
						typeMap = gson.fromJson(jsonObject.toString(), new TypeToken<Map<String, Type>>() {
						}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					finalTypeMap = typeMap;
					mResponsePriceMap = PrefUtil.getPriceMap(mActivity);
					ResponsePriceMap.Data data_price = mResponsePriceMap.data;

					// The first price entry whose type equals mType wins; if none matches, no
					// texts, adapter or preview are set up.
					for (int i = 0; i < data_price.idphoto.length; i++)
					{
						if (mType.equals(data_price.idphoto[i].type)) {
							// 인물사진 idphoto 정보를 얻어온다.
							mTypeStr = "type" + mType;
							idPhotoIndex = i;
							ResponsePriceMap.IdPhoto idPhoto = data_price.idphoto[idPhotoIndex];
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// 텍스트 로딩
									tv_kind1.setText(getResources().getString(R.string.product_kind));
									tv_kind2.setText(idPhoto.title);
									tv_cut1.setText(getResources().getString(R.string.product_size));
									tv_cut2.setText(idPhoto.size);
									layout_btn_prev_next.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The bar height is passed to the adapter so it can
                                            // size its items from it.
                                            final int height = layout_btn_prev_next.getHeight();
                                            // height만큼 아이템 생성하기 위한 vHeight 데이터 전달.
                                            if(finalTypeMap == null) {
                                                return;
                                            }
											pc5ProductSelectAdapter = new PC5_ProductSelectAdapter(PC5ProductSelectActivity.this, height, idPhoto);
                                            recycler_view_info.setAdapter(pc5ProductSelectAdapter);
                                            // 바스켓 진입시만 포커스 준다.
                                            if(mode == MODE_KEEP || mode == MODE_BASKET) {
                                            	// MODE_KEEP and MODE_BASKET already have a checked
                                            	// item, so it is scrolled to an offset of half of
                                            	// 180dp.
                                            	int halfOffset = AndroidUtils.dpToPx(mActivity, 180) / 2;
                                            	mCenterLayoutManager.scrollToPositionWithOffset(pc5ProductSelectAdapter.getCheckedPosition(), halfOffset);
                                            }
                                            // The template for key "type" plus mType drives
                                            // compositing; the adapter is redrawn once the preview
                                            // bitmap exists.
                                            new GetPaperBitmapAsync(PC5ProductSelectActivity.this, finalTypeMap.get(mTypeStr), new ImageFromURLCallback()
                                            {
                                                @Override
                                                public void endDrawBitmap()
                                                {
                                                    pc5ProductSelectAdapter.notifyDataSetChanged();

                                                }
                                            }).execute();

                                        }
									});
								}
							});
							break;
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});


	}

	/**
	 * Called on completion of the preview composite so the list can redraw with it.
	 */
	interface ImageFromURLCallback {
		void endDrawBitmap();
	}

	/**
	 * Downloads the template paper image and draws the user cutout onto each template location to
	 * form the frame. It then overlays a watermark on the cutout, builds the preview into
	 * mFrameImg_ImgBitmap, and calls back so the list redraws.
	 */
	class GetPaperBitmapAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Template with the paper image URL, the cutout size and the locations where the cutout is
		 * drawn.
		 */
		private Type mTemplate;
		private PC5ProductSelectActivity activity;
		/**
		 * Decoded paper image; it stays null on any download or decode failure.
		 */
		private Bitmap paperBitmap;
		private final ImageFromURLCallback callback;
		public GetPaperBitmapAsync(PC5ProductSelectActivity activity, Type type, ImageFromURLCallback callback)
		{
			mTemplate = type;
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					activity.progress_bar.setVisibility(View.VISIBLE);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			URL url;
			HttpURLConnection httpURLConnection = null;
			BufferedInputStream bis = null;
			try {
				url = new URL(mTemplate.image);
				httpURLConnection = (HttpURLConnection) url.openConnection(); // URL을 연결한 객체 생성.
				httpURLConnection.connect(); // 연결
				int contentLength = httpURLConnection.getContentLength();
				// 길이를 알 수 없으면 기본 버퍼 크기를 사용한다.
				bis = contentLength > 0
						? new BufferedInputStream(httpURLConnection.getInputStream(), contentLength)
						: new BufferedInputStream(httpURLConnection.getInputStream());
				paperBitmap = BitmapFactory.decodeStream(bis);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			Log.d(IntroActivity.TAG, "testLOg");
			// On a null paper image or a closing activity it returns here, before the progress bar
			// is hidden and btn_prev is re-enabled.
			if(activity == null || activity.isFinishing() || paperBitmap == null) {
				return;
			}
			// Glide loads the cutout at exactly the template size.
			int width = mTemplate.size.width;
			int height = mTemplate.size.height;
			// 사용자의 이미지User 를 가져온다.
			Glide.with(this.activity).load(activity.mImgBitmap_removeBg).override(width, height).into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
				{
					final Bitmap userBitmap = ((BitmapDrawable) resource).getBitmap();
					// The paper is composited only when no frame exists yet, so a frame loaded
					// from a basket row is reused as is.
					if(activity.mFrameImgBitmap == null) {
						// 즉 처음에 bitmap을 null로 만들어지는 시점에서는 bitmap pool에서 가져오게 됨으로,
						BitmapPool bitmapPool = Glide.get(activity).getBitmapPool();
						// A bitmap the size of the paper is taken from Glide's pool; the paper is
						// drawn first and the cutouts on top.
						activity.mFrameImgBitmap = bitmapPool.get(paperBitmap.getWidth(), paperBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(activity.mFrameImgBitmap);
						canvas.drawBitmap(paperBitmap, 0, 0, null);
						Type.Location[] locationArray = mTemplate.location;
						float bitmapWidth = mTemplate.size.width;
						float bitmapHeight = mTemplate.size.height;
						// 사용자 이미지를 template 크기에 맞춘다.
						Bitmap realUserBitmap = BitmapUtils.bitmap_resize(userBitmap,
								(int)bitmapWidth,(int)bitmapHeight);
						for (final Type.Location location : locationArray
						) {
							// Each cutout is placed with its top-left corner at the location, at
							// the template size; the outer rectangle extends 12 px left and above
							// and 24 px right and below.
							RectF rectF = new RectF(location.x, location.y, location.x + realUserBitmap.getWidth(), location.y + realUserBitmap.getHeight());
							RectF outerRect = new RectF(location.x - 12f, location.y - 12f, location.x + realUserBitmap.getWidth() + 24f,
									location.y + realUserBitmap.getHeight() + 24f);
							canvas.drawBitmap(realUserBitmap, null, rectF, null);

							// The stretch border is drawn only when the onepixel preference is
							// "Y"; the default is "N".
							if (PrefUtil.getPrefData(mActivity, AppData.data_onepixel_type, "N").equals("Y")) {
								IDPhotoUtils.getDrawStretchRect(mActivity, canvas, activity.mFrameImgBitmap, mImgBitmap_removeBg, rectF, outerRect);
							}
						}
					}
					// 워터마크 띄우는 곳
					new GetWaterMarkBitmap(activity, new GetWaterMarkBitmap.Callback()
					{
						@Override
						public void waterMark(Bitmap waterMarkBitmap)
						{
							// The watermark is scaled to the cutout width and then centered
							// vertically. Example: a 400 px wide cutout and an 800x200 watermark
							// give per = 0.5 and height 100; on a 500 px tall cutout the watermark
							// starts at y = (500 - 100) / 2 = 200.
							float per = (float)userBitmap.getWidth() / (float)waterMarkBitmap.getWidth();
							int waterMarkHeight = (int)(waterMarkBitmap.getHeight() * per);

							Bitmap realWaterMarkBitmap = BitmapUtils.bitmap_resize(waterMarkBitmap,
									userBitmap.getWidth(), waterMarkHeight);

							// The watermark goes on a new copy, so the cutout from Glide is left
							// unchanged.
							Bitmap imgBitmap = Bitmap.createBitmap(userBitmap.getWidth(), userBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas imgBitmapCanvas = new Canvas(imgBitmap);
							imgBitmapCanvas.drawBitmap(userBitmap, 0, 0, null);
							imgBitmapCanvas.drawBitmap(realWaterMarkBitmap, 0, (Math.abs(userBitmap.getHeight() - realWaterMarkBitmap.getHeight()))/2, null);

							// frameimg만 있는 사진이 이용되어 하나를 만든다.  size만큼 비트맵이 만들어진다.
							activity.mFrameImg_ImgBitmap = BitmapUtils.makeUser_FrameUserBitmap(activity,
									imgBitmap, activity.mFrameImgBitmap);
							callback.endDrawBitmap();
						}

					}).execute();

				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			});
			// Runs as soon as the Glide request is issued, not when compositing ends; the list
			// refresh comes later through the callback.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.btn_prev.setEnabled(true);
					activity.progress_bar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Shared gate for onClick: cleared by processBtnLock and set again by btnLockRun one second
	 * later.
	 */
	private boolean isTouchable = true;
	protected Runnable btnLockRun = new Runnable()
	{
		@Override
		public void run()
		{
			isTouchable = true;
		}
	};
	/**
	 * Handler created on the thread that builds the activity, so btnLockRun runs on the main
	 * thread.
	 */
	protected Handler handler = new Handler();
	/**
	 * Example: a tap at time 0 locks the buttons, a tap at 0.5 s is ignored, and from 1 s taps are
	 * accepted again.
	 */
	private void processBtnLock() {
		isTouchable = false;
		handler.postDelayed(btnLockRun, 1000);
	}
}
