/*
 * Shows the passport tip dialog, with the constructor itself deciding whether to display it. In
 * the "not today" mode, a saved timestamp less than 24 hours old makes the constructor return
 * without showing; an older one is reset to -1. show() triggers onCreate, which inflates the
 * layout for the mode, shrinks the alert text to fit and wires the close and OK buttons. On
 * dismiss, ticking the box saves the current time, and the optional listener is notified.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.webview.WebUtils;
import com.fenrorex.idphoto.view.CheckableImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TipPassPortBottomDialog extends Dialog {
    private final boolean modeNoToday;
    private final Activity mActivity;
    private TextView btnOk;
    private TextView tv_alert, tv_alert2;
    private View view_parent;
    private View btn_close;

    private CheckableImageView ci_no_alert_today;
    private View btn_no_today;
    private String TAG = TipPassPortBottomDialog.class.getSimpleName();
    private ShowTipTakePicListener showTipTakePicListener;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TipPassPortBottomDialog(Activity mActivity, boolean modeNoToday) {
        super(mActivity, R.style.Dialog_Full_100);
        // The listener uses the constructor parameters, which is why it can be registered before
        // the fields are assigned.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 1일 노출안함 데이터저장
                if(modeNoToday == true && ci_no_alert_today.isChecked()) {
                    long currentTimeInMillis = Calendar.getInstance().getTime().getTime();
                    PrefUtil.setPrefData(mActivity,"data_popup_no_today_passport_tip",currentTimeInMillis);
                }

                if(showTipTakePicListener != null) {
                    showTipTakePicListener.showTipTake();
                }
            }
        });

        this.mActivity = mActivity;
        this.modeNoToday = modeNoToday;

        if (modeNoToday) {
            long currentTimeInMillis = Calendar.getInstance().getTime().getTime();

            // A value of -1 means the box was never ticked or the last tick has expired.
            long prevTimeInMillis = PrefUtil.getPrefData(mActivity, "data_popup_no_today_passport_tip", -1l);
            if (prevTimeInMillis != -1) {
                // 이전에 체크한 경우
                long compare = currentTimeInMillis - prevTimeInMillis;
                // Milliseconds become seconds and are compared with 86400 (24 hours). A tick saved
                // 3,600,000 ms ago gives 3600, so the dialog stays hidden.
                compare = compare / 1000;
                if (compare <= 60 * 60 * 24) {// 24시간 이내의 것은 노출안함.
                    Log.d(TAG, compare + " 초 경과, 1일 경과 못함");
                    // Returning skips show(), so onCreate never runs and the dismiss listener,
                    // including showTipTake, is never called.
                    return;
                } else {
                    Log.d(TAG, "1일 경과");
                    // Clears the expired timestamp so the next check takes the never-ticked path.
                    PrefUtil.setPrefData(mActivity, "data_popup_no_today_passport_tip", -1l);
                }
            } else {
                // 이전에 체크 한 적 없음.
                Log.d(TAG, "체크한적 없음:");
            }
        }

        // The first show() calls onCreate, so the views and button handlers exist only from here
        // on.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if (modeNoToday) {
            ci_no_alert_today.setChecked(false);

            btn_no_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ci_no_alert_today.setChecked(!ci_no_alert_today.isChecked());
                }
            });
        } else {
            // The plain layout gets a rounded background and a 30dp bottom margin on its parent.
            view_parent.setBackground(mActivity.getResources().getDrawable(R.drawable.round_rect_));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_parent.getLayoutParams();
            layoutParams.bottomMargin = AndroidUtils.dpToPx(mActivity, 30);
        }


        // getTextSize is in pixels, which is why the result is later applied with COMPLEX_UNIT_PX.
        int initialTextSize = (int) tv_alert.getTextSize();
        // Posted so it runs after layout, when tv_alert has a real width; before layout getWidth
        // returns 0.
        tv_alert.post(new Runnable() {
            @Override
            public void run() {
                int limitSentenceWidth = tv_alert.getWidth();

                String text = mActivity.getResources().getString(R.string.pass_port_check_mofa);
                // One extra character is measured so the chosen size leaves slight slack against
                // the view width.
                text = text + "r";
                float textSize = initialTextSize;

                Paint paint = new Paint();
                paint.setTextSize(textSize);
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                int width = bounds.width();

                // Steps down by 0.2 px until the measured text fits the width, then gives both
                // alert lines the same final size.
                while (width > limitSentenceWidth) {
                    textSize -= 0.2f;
                    paint.setTextSize(textSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    width = bounds.width();
                }

                tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv_alert2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the back path, which cancels and dismisses the dialog and so fires
                // the dismiss listener.
                onBackPressed();
            }
        });

        btnOk.setOnClickListener(v -> {
            // Opens the URL stored in preferences, which defaults to an empty string when it was
            // never saved.
            WebUtils.goToUrl(mActivity, PrefUtil.getPrefData(mActivity.getApplicationContext(), AppData.data_passpoint_url, ""));
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        if (modeNoToday) {
            setContentView(R.layout.passport_dialog_no_today);
        } else {
            setContentView(R.layout.passport_dialog_);
        }

        Window window = getWindow();

        if (modeNoToday) {
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        setCanceledOnTouchOutside(false);

        tv_alert = findViewById(R.id.tv_alert);
        tv_alert2 = findViewById(R.id.tv_alert2);
        view_parent = findViewById(R.id.view_parent);
        btn_close = findViewById(R.id.btn_close);
        btnOk = findViewById(R.id.btn_ok);
        btn_no_today = findViewById(R.id.btn_no_today);
        ci_no_alert_today = findViewById(R.id.ci_no_alert_today);
    }

    /**
     * The constructor may already have shown the dialog, so set this right after construction; it
     * is read only on dismiss and may stay null.
     */
    public void showTipTakePicListener(ShowTipTakePicListener showTipTakePicListener) {
        this.showTipTakePicListener = showTipTakePicListener;
    }

    public interface  ShowTipTakePicListener{
        void showTipTake();
    }
}
