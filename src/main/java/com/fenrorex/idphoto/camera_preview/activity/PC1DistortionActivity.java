/*
 * Shows a picture as a distortion preview that a 0 to 100 seek bar adjusts, then renders the
 * chosen strength on the source image and opens PC2CropActivity. Once the parent layout has its
 * size, getPicture loads the image, either from the PictureDto extra's path through Glide or from
 * internal storage, fits it to that size and calls back through GetPic. The callback builds the
 * PC1DistortionView and only then attaches the seek bar listener. The next button runs
 * AsyncTaskNextProcess, which stores its result in the static resultBitmapDistortion1 before
 * starting the crop screen for a result. While these steps run, isLoading and isNextProcess block
 * taps.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.anim.TitleAnimation;
import com.fenrorex.idphoto.camera_preview.process.PC1DistortionView;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.ContentResolverUtil;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockButton;

import java.util.concurrent.ExecutionException;

/*
 * 보정 기능 >> 왜곡
 * */
public class PC1DistortionActivity extends RootActivity implements View.OnClickListener {
  private static final String TAG = PC1DistortionActivity.class.getSimpleName();
  private PC1DistortionActivity mActivity;
  private LockButton btn_next;
  private LockButton btn_prev;
  private ViewGroup btn_home;

  /**
   * Set in AsyncTaskNextProcess.onPreExecute. It is cleared only by a failed result or by the
   * REQUEST_DISTORTION result, so taps stay ignored while the crop screen is open.
   */
  private boolean isNextProcess = false;
  /**
   * Request code for PC2CropActivity; onActivityResult matches it to clear isNextProcess.
   */
  private int REQUEST_DISTORTION = 4512;
  private String mType;

  public SeekBar seek_bar;
  public PictureDto mPictureDto;
  private SeekBarListener mSeekBarListener;

  private LinearLayout ll_iv, ll_iv_shadow;
  private ImageView iv_shadow;
  private PC1DistortionView mDistortionView;

  /**
   * The loaded picture scaled to fit fl_layout_parent. It is the base for the final preview render
   * when the seek bar is released.
   */
  public Bitmap imgBitmap;
  /**
   * Half of imgBitmap in each dimension, so each progress step while dragging renders a quarter of
   * the pixels.
   */
  private Bitmap thumbImgBitmap;

  private AsyncTaskNextProcess asyncTaskNext;
  private FrameLayout fl_layout_parent;

  /**
   * Static, so the value is shared by every instance of this screen.
   */
  private static boolean isLoading;

  // 왜곡 변경 되었을때 왜곡 변경된 이미지를 넘길때 사용
  public static Bitmap resultBitmapDistortion1;
  private TextView tv_distortion;
  private ImageView iv_distortion_arrow;
  /**
   * True from the first progress change until the seek bar is released. It is public, so other
   * code can tell a drag preview from a settled one.
   */
  public boolean isTouching = false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_picture_correct1_distortion);
    mActivity = this;
    init();
  }

  @Override
  protected void onDestroy() {
    // Only the reference is dropped; a task already started keeps running and still reaches
    // onPostExecute.
    asyncTaskNext = null;
    System.gc();
    super.onDestroy();
  }

  /**
   * Reads inputs, binds views and defers the image load until layout gives the parent a size.
   */
  private void init() {


    // Null when the preference is unset; it is passed on to PC1DistortionView and to the crop
    // screen unchanged.
    mType = PrefUtil.getPrefData(mActivity, "type", null);
    Intent intent = getIntent();
    mPictureDto = (PictureDto) intent.getSerializableExtra("PICTURE_DTO_");
    mSeekBarListener = new SeekBarListener();

    btn_next = (LockButton) findViewById(R.id.btn_next);
    btn_prev = (LockButton) findViewById(R.id.btn_prev);
    ll_iv = (LinearLayout) findViewById(R.id.ll_iv);

    btn_home = (ViewGroup) findViewById(R.id.btn_home);
    ll_iv_shadow = (LinearLayout) findViewById(R.id.ll_iv_shadow);
    fl_layout_parent = (FrameLayout) findViewById(R.id.rl_layout_parent);
    iv_shadow = (ImageView) findViewById(R.id.iv_shadow);

    seek_bar = (SeekBar) findViewById(R.id.seek_bar);
    // Progress 0 means no distortion; the listener and the next task both treat 0 specially.
    seek_bar.setMax(100);


    tv_distortion = findViewById(R.id.tv_distortion);
    tv_distortion.setTextColor(getResources().getColor(R.color.picture_correct_title_on));
    iv_distortion_arrow = findViewById(R.id.iv_distortion_arrow);
    iv_distortion_arrow.setImageResource(R.drawable.arrow_on);
    TitleAnimation titleAnimation = new TitleAnimation(this, tv_distortion);


    btn_next.setOnClickListener(this);
    btn_prev.setOnClickListener(this);
    btn_home.setOnClickListener(this);

    // Posting runs after the first layout pass, so getPicture reads a non-zero width and height
    // for fl_layout_parent instead of 0.
    fl_layout_parent.post(() -> {
      getPicture(new GetPic() {
        @Override
        public void getPic() {
          isLoading = true;
          AndroidUtils.showProgress(mActivity);
          mActivity.seek_bar.setEnabled(false);
          // The view is built from the fitted imgBitmap. Its distortionBitmap then sets the size
          // of the added view and of the shadow below.
          mActivity.mDistortionView = new PC1DistortionView(mActivity, mActivity.imgBitmap, mActivity.mType);
          isLoading = false;
          mActivity.mDistortionView.invalidate();

          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params.width = mActivity.mDistortionView.distortionBitmap.getWidth();
          params.height = mActivity.mDistortionView.distortionBitmap.getHeight();

          mActivity.ll_iv.addView(mActivity.mDistortionView, params);

          // The shadow strip is given the same width as the image so the two line up.
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mActivity.iv_shadow.getLayoutParams();
          layoutParams.width = mActivity.mDistortionView.distortionBitmap.getWidth();
          mActivity.iv_shadow.setLayoutParams(layoutParams);

          mActivity.ll_iv_shadow.setVisibility(View.VISIBLE);
          mActivity.seek_bar.setEnabled(true);
          // The listener is attached only after mDistortionView exists, since every callback
          // dereferences it.
          mActivity.seek_bar.setOnSeekBarChangeListener(mActivity.mSeekBarListener);

          AndroidUtils.dismissProgress();
        }
      });
    });


  }


  /**
   * Renders the preview in two qualities: the thumbnail for each change during a drag and the full
   * preview image on release.
   */
  private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // This also fires for progress set from code, not only for drags.
      mDistortionView.distortionBitmap = mDistortionView.getDistortionBitmap(progress, thumbImgBitmap);
      isTouching = true;
      mDistortionView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // At 0 the undistorted imgBitmap is shown directly, without running the distortion.
      if (seekBar.getProgress() == 0) {
        mDistortionView.distortionBitmap = imgBitmap;
      } else {
        mDistortionView.distortionBitmap = mDistortionView.getDistortionBitmap(
            seek_bar.getProgress(), imgBitmap
        );
      }
      isTouching = false;
      mDistortionView.invalidate();
    }
  }


  @Override
  public void onClick(View v) {
    // Taps are ignored while the preview is being built or the next screen is being prepared.
    // isNextProcess is cleared when PC2CropActivity returns or when no picture could be made.
    if (isLoading || isNextProcess) {
      return;
    }
    if (v == btn_prev) {         // 이전화면으로 버튼
      finish();
    } else if (v == btn_next) {       // 다음화면으로 버튼
      // The shared AndroidUtils button lock blocks a second tap from starting another task before
      // the lock is released.
      if (AndroidUtils.isBtnBlocked) return;
      AndroidUtils.processBtnLock();
      actNext();
    } else if (v == btn_home) {     // 처음화면으로 버튼
      actHome();
    }
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }


  private void actHome() {
    // Confirmation dialog with the stored back message and yes and no labels. Cancel does nothing;
    // yes returns to MainActivity.
    PopupMarkDialog dialog = new PopupMarkDialog(this, PrefUtil.getPrefData(this, AppData.data_delivery_back_msg, "")
        , getResources().getString(R.string.zx_yes), getResources().getString(R.string.zx_no)
        , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(PC1DistortionActivity.this, MainActivity.class);
        // CLEAR_TOP removes the screens above an existing MainActivity rather than stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    }, new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
      }
    });
  }


  private void actNext() {
    asyncTaskNext = new AsyncTaskNextProcess(this);
    asyncTaskNext.execute();
  }

  /**
   * Produces the final image away from the main thread. It works from the source image rather than
   * the screen-sized preview, so the chosen strength applies to a full-resolution copy.
   */
  class AsyncTaskNextProcess extends AsyncTask<Void, Void, Void> {
    private final PC1DistortionActivity activity;

    AsyncTaskNextProcess(PC1DistortionActivity activity) {
      this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      if (activity == null) return;


      isNextProcess = true;
      activity.seek_bar.setEnabled(false);
      AndroidUtils.showProgress(activity);
      // Cleared so a failed decode below is not covered by the bitmap of an earlier run.
      resultBitmapDistortion1 = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
      if (this.activity == null) return null;
      try {
        // At 0 the source is only passed through getMaxGLTextureSize, with no distortion step.
        if (activity.seek_bar.getProgress() == 0) {
          Bitmap bmp = null;
          if (mPictureDto != null) {
            // A time-based signature never matches a cached entry, so Glide decodes the file
            // again.
            bmp = Glide.with(this.activity)
                .asBitmap()
                .load(mPictureDto.img_path)
                .signature(new ObjectKey("" + System.currentTimeMillis()))
                .submit()
                .get();
          } else {
            bmp = Commons.byteArrayToBitmap(Commons.loadImageInternalStorage(this.activity, Commons.selectImageFileName));
          }
          // Glide's get blocks this background thread until decoding ends.
          resultBitmapDistortion1 = AndroidUtils.getMaxGLTextureSize(mActivity, bmp, true);
        } else {
          Bitmap bmp = null;
          if (mPictureDto != null) {
            bmp = Glide.with(this.activity)
                .asBitmap()
                .load(activity.mPictureDto.img_path)
                .submit()
                .get();
          } else {
            bmp = Commons.byteArrayToBitmap(Commons.loadImageInternalStorage(activity, Commons.selectImageFileName));
          }

          Bitmap resizeBmp = AndroidUtils.getMaxGLTextureSize(mActivity, bmp, true);
          // The same progress value used for the preview is applied to the resized source image.
          resultBitmapDistortion1 = activity.mDistortionView.getDistortionBitmap(activity.seek_bar.getProgress(), resizeBmp);
        }
      } catch (ExecutionException e) {
        // On either exception the result stays null from onPreExecute, which sends onPostExecute
        // down its failure branch.
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }


    @Override
    protected void onPostExecute(Void s) {
      super.onPostExecute(s);

      // With no result, the progress dialog is closed, the buttons and seek bar work again and no
      // next screen is opened.
      if (this.activity == null || resultBitmapDistortion1 == null) {
        AndroidUtils.dismissProgress();
        isNextProcess = false;
        seek_bar.setEnabled(true);
        return;
      }

      // Both branches start the crop screen for REQUEST_DISTORTION with the same type and DTO
      // extras. The image itself travels only through the static field.
      activity.seek_bar.setEnabled(true);
      if (activity.seek_bar.getProgress() == 0) {
        Intent intent = new Intent(this.activity, PC2CropActivity.class);
        intent.putExtra("type", activity.mType);
        intent.putExtra("PICTURE_DTO_", activity.mPictureDto);
        activity.startActivityForResult(intent, REQUEST_DISTORTION);
        AndroidUtils.dismissProgress();


      } else {
          if (resultBitmapDistortion1 != null) {
            Intent intent = new Intent(this.activity, PC2CropActivity.class);
            intent.putExtra("type", activity.mType);
            intent.putExtra("PICTURE_DTO_", activity.mPictureDto);
            activity.startActivityForResult(intent, REQUEST_DISTORTION);
          }
          AndroidUtils.dismissProgress();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Among results, only that of the crop screen started from here re-enables the buttons.
    if (requestCode == REQUEST_DISTORTION) {
      isNextProcess = false;
    }
  }


  interface GetPic {
    void getPic();
  }

  /**
   * Fits the picture inside viewW by viewH and builds the thumbnail, then calls getPic. From
   * storage this happens synchronously; from a path it happens later, in Glide's callback.
   */
  private void getPicture(GetPic getPic) {
    int viewW = fl_layout_parent.getWidth();
    int viewH = fl_layout_parent.getHeight();

    if (mPictureDto != null) {
      Cursor cursor = ContentResolverUtil.getImageCursor(this, mPictureDto.img_path);


      RequestBuilder<Bitmap> requestBuilder;

      // When the media store knows the path, the cache key joins the path and DATE_MODIFIED, so an
      // edited file gets a new key.
      if (null != cursor && cursor.moveToNext()) {
        String dateModified = "";
        try {
          dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
        } catch (Exception e) {
          dateModified = "";
        }

        requestBuilder = Glide.with(this).asBitmap()
            .signature(new ObjectKey("" + mPictureDto.img_path + dateModified));

      } else {
        // With no cursor row, a timestamp key forces a fresh load every time.
        requestBuilder = Glide.with(this).asBitmap()
            .signature(new ObjectKey("" + System.currentTimeMillis()));

      }
      // The cursor is closed before loading, since only the date string is needed from it.
      if (cursor != null) cursor.close();


      // override asks Glide to decode near the view size; the exact fit is done in
      // onResourceReady.
      requestBuilder
          .override(viewW, viewH)
          .load(mPictureDto.img_path)
          .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

              // 화면 크기에 맞게 축소
              int imageW = resource.getWidth();
              int imageH = resource.getHeight();

              float scaleX = imageW / (float) viewW;
              float scaleY = imageH / (float) viewH;

              // Dividing by the larger ratio keeps the aspect ratio and fits both sides. Example:
              // 2000x3000 in 1000x1200 gives ratios 2 and 2.5, so 800x1200. A smaller image gets a
              // ratio below 1 and is enlarged.
              float resizeValue = Math.max(scaleX, scaleY);

              imgBitmap = BitmapUtils.bitmap_resize(resource,
                  (int) (imageW / resizeValue),
                  (int) (imageH / resizeValue));
              // Example: 800x1200 gives a 400x600 thumbnail.
              thumbImgBitmap = BitmapUtils.bitmap_resize(imgBitmap, imgBitmap.getWidth() / 2, imgBitmap.getHeight() / 2);

              getPic.getPic();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
          });

    } else {
      // Reads the file selected in internal storage by Commons.selectImageFileName on the calling
      // thread, then fits it the same way.
      imgBitmap = Commons.byteArrayToBitmap(Commons.loadImageInternalStorage(mActivity, Commons.selectImageFileName));

      int imageW = imgBitmap.getWidth();
      int imageH = imgBitmap.getHeight();

      float scaleX = imageW / (float) viewW;
      float scaleY = imageH / (float) viewH;

      float resizeValue = Math.max(scaleX, scaleY);

      imgBitmap = BitmapUtils.bitmap_resize(imgBitmap,
          (int) (imageW / resizeValue),
          (int) (imageH / resizeValue));
      thumbImgBitmap = BitmapUtils.bitmap_resize(imgBitmap, imgBitmap.getWidth() / 2, imgBitmap.getHeight() / 2);

      // Here the callback runs before getPicture returns, still inside the posted runnable.
      getPic.getPic();

    }
  }


}
