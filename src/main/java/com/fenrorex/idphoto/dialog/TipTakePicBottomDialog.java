/*
 * Shows a bottom sheet of swipeable photo-taking tips: three dog-and-cat pages when type is "5",
 * and two general pages otherwise. The constructor reads the opt-out time stored under that
 * group's key and calls show itself unless the user opted out less than a day ago. The dismiss
 * listener saves the current time when the opt-out box is checked. onCreate sizes the pager from
 * the first tip image's aspect ratio and the screen width. HelpPagerAdapter then loads each page
 * image at that size with Glide.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.SizeUtil;
import com.fenrorex.idphoto.view.CheckableImageView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TipTakePicBottomDialog extends BottomDialog {
    private String TAG = "TipTakePicBottomDialog";
    private boolean scrollDownAble;
    private ViewGroup btn_close;
    private LinearLayout btn_no_today;
    private ViewPager view_pager_help;
    private HelpPagerAdapter mHelpPagerAdapter;

    private Timer scrollTimer;
    private TimerTask scrollTask;
    /**
     * Set once in the constructor, then read by onCreate and the adapter to choose the images and
     * the page count.
     */
    private boolean isDogCat;
    /**
     * There is one key per group, so opting out of dog-and-cat tips does not hide the general
     * tips.
     */
    private final String checkNoTodayKey;
    private View view_parent;

    private Activity mActivity;

    private CheckableImageView ci_no_alert_today;

    public TipTakePicBottomDialog(Activity mActivity, String type) {
        super(mActivity, R.layout.take_pic_tip_bottom_dialog);

        this.mActivity = mActivity;


        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //그만보기
                if (ci_no_alert_today.isChecked()) {
                    Calendar today = Calendar.getInstance();
                    long time = today.getTime().getTime();
                    PrefUtil.setPrefData(mActivity, checkNoTodayKey, time);
                }
            }
        });


        //이거 강아지 고양이뿐
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("5")) {
                isDogCat = true;
            }
        }
        if (isDogCat) {
            //강아지 고양이 그만보기
            checkNoTodayKey = "data_popup_no_today_take_photo_dogcat_tip";
        } else {
            //그냥 일반 그만보기
            checkNoTodayKey = "data_popup_no_today_take_photo_nomal_tip";
        }


        //오늘 그만 보기
        Calendar today = Calendar.getInstance();
        long time = today.getTime().getTime();
        long prefData = PrefUtil.getPrefData(mActivity, checkNoTodayKey, -1l);
        // Follows the same one-day rule: -1 means no opt-out. A time saved 3,600 seconds ago gives
        // 3600, at most 86,400, so the constructor returns without showing. A time saved 90,000
        // seconds ago is cleared to -1, and the sheet is shown.
        if (prefData != -1) {
            long sub = (time - prefData) / 1000;
            if (sub <= 86400) {
                Log.d(TAG, sub + " 초 경과, 1일 경과 못함 => 팝업 불가능");
                return;
            }
            Log.d(TAG, "1일 경과");
            PrefUtil.setPrefData(mActivity, checkNoTodayKey, -1l);
        } else {
            Log.d(TAG, "체크한적 없음:");
        }


        // The dialog shows itself, so callers only construct it. When it is suppressed, onCreate
        // never runs.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ci_no_alert_today = (CheckableImageView) findViewById(R.id.ci_no_alert_today);
        btn_no_today = (LinearLayout) findViewById(R.id.btn_no_today);
        btn_close = (ViewGroup) findViewById(R.id.btn_close);
        view_pager_help = (ViewPager) findViewById(R.id.view_pager_help);


        btn_no_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ci_no_alert_today.isChecked();
                ci_no_alert_today.setChecked(!checked);
            }
        });
        ci_no_alert_today.setChecked(false);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        float w = 0;
        float h = 0;

        // The first page's bitmap sets the aspect ratio used for every page, so all pages are
        // sized alike.
        if (isDogCat) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.dog_cat_tip11);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            w = bitmap.getWidth();
            h = bitmap.getHeight();
        } else {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.bg_tip_c11);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        // Example: a 750 x 1000 bitmap gives a ratio of 0.75. With 1,000 px left after removing 40
        // dp, imageH is about 1333.3, and the pager height becomes 1333 px.
        float ratio = w / h;

        float inset = AndroidUtils.dpToPx(mActivity, 0);

        int screenWidth = SizeUtil.getScreenSize(mActivity)[0] - AndroidUtils.dpToPx(mActivity, 40);
        int imageW = screenWidth;
        float imageH = imageW / ratio;


        mHelpPagerAdapter = new HelpPagerAdapter(mActivity.getApplicationContext(), imageW, imageH);

        ViewGroup.LayoutParams layoutParams = view_pager_help.getLayoutParams();
        layoutParams.height = (int) (imageH + inset);
        view_pager_help.setLayoutParams(layoutParams);
        view_pager_help.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled  position" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected  position" + position);
                // The opt-out row is made visible whenever a page is selected by swiping, and
                // nothing here hides it again.
                btn_no_today.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged  state" + state);

            }
        });
        // The side padding, the 20 dp margin, and pages 90 percent wide together let the
        // neighbouring pages show at the edges.
        int sidePadding = AndroidUtils.dpToPx(mActivity, 30);
        view_pager_help.setPadding(sidePadding, 0, sidePadding, 0);
        view_pager_help.setPageMargin(AndroidUtils.dpToPx(mActivity, 20));
        view_pager_help.setAdapter(mHelpPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ViewPager Adapter class
    class HelpPagerAdapter extends PagerAdapter {
        int[] dogCatDrawable = new int[]{R.drawable.dog_cat_tip11, R.drawable.dog_cat_tip22, R.drawable.dog_cat_tip33};
        int[] tipDrawable = new int[]{R.drawable.bg_tip_c11, R.drawable.bg_tip_c22};
        Context mContext;
        private LayoutInflater inflater;

        private final float imageViewW;
        private final float imageViewH;

        public HelpPagerAdapter(Context context, float imageViewW, float imageViewH) {
            this.mContext = context;
            this.imageViewW = imageViewW;
            this.imageViewH = imageViewH;
        }

        @Override
        public int getCount() {
            // Must match the lengths of dogCatDrawable and tipDrawable, which instantiateItem
            // indexes by position.
            return isDogCat ? 3 : 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and sized to the width and height computed in onCreate.
            // Its image comes from the current group's array at this position.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.camera_help_dialog_item, container, false);
            ImageView imageView = view.findViewById(R.id.img_help);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = (int) imageViewW;
            layoutParams.height = (int) imageViewH;

            imageView.setLayoutParams(layoutParams);
            if (isDogCat) {
                Glide.with(getContext())
                        .load(dogCatDrawable[position])
                        .into(imageView);
            } else {
                Glide.with(getContext())
                        .load(tipDrawable[position])
                        .into(imageView);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 90 percent of the pager's width.
            return 0.9f;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches the two.
            return v == obj;
        }
    }


    float dX;
    float dY;
    VelocityTracker mVelocityTracker;
}
