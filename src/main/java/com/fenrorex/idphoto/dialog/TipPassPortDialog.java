/*
 * Shows a tip dialog about passport or visa photo rules and picks its title, texts and link button
 * by the type code "3", "6", "7" or "8". In the no-today mode, the constructor checks a stored
 * timestamp and clears doShow if the user opted out less than a day ago. The dismiss listener
 * stores a new timestamp when the opt-out box is checked. onCreate builds the views through init,
 * then waits for layout and shrinks the text until the widest line fits. The OK button opens the
 * saved rule URL for the type, and each dismiss calls the registered ShowTipTakePicListener.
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
import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.webview.WebUtils;
import com.fenrorex.idphoto.view.CheckableImageView;

import java.util.Calendar;

public class TipPassPortDialog extends Dialog {
    private String TAG = "TipPassPortDialog";
    private Activity mActivity;
    private String alertStr;
    private String alert2Str;
    private TextView tv_alert_title;
    private TextView tv_alert;
    private TextView tv_alert2;
    private TextView btn_ok;
    private View view_parent;
    private View btn_close, btn_no_today;
    private boolean modeNoToday;
    private ShowTipTakePicListener showTipTakePicListener;
    private CheckableImageView ci_no_alert_today;
    /**
     * Forms part of the preference key and selects the texts and the URL, so each type keeps its
     * own opt-out time.
     */
    private final String type;

    /**
     * Callers read this after construction to decide whether to show the dialog. It becomes false
     * only when the no-today check finds a stored time less than a day old.
     */
    public boolean doShow;

    public TipPassPortDialog(Activity mActivity, boolean modeNoToday, String type) {
        super(mActivity, R.style.Dialog_Full_100);
        this.type = type;
        doShow = true;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss. The timestamp is saved only in no-today mode with the box
                // checked, under the type's key, and the constructor reads it back the next time
                // the dialog is created.
                if (modeNoToday && ci_no_alert_today.isChecked()) {
                    Calendar today = Calendar.getInstance();
                    long time = today.getTime().getTime();
                    PrefUtil.setPrefData(TipPassPortDialog.this.mActivity, "data_popup_no_today_passport_tip"+type, time);
                }
                // Called whether or not a timestamp was saved, so the caller can start its next
                // step after this tip closes.
                if (showTipTakePicListener != null) {
                    showTipTakePicListener.showTipTake();
                }
            }
        });
        this.mActivity = mActivity;
        this.modeNoToday = modeNoToday;

        //오늘 그만 보기
        if (modeNoToday) {
            Calendar today = Calendar.getInstance();
            long time = today.getTime().getTime();
            long prefData = PrefUtil.getPrefData(mActivity, "data_popup_no_today_passport_tip"+type, -1l);
            // -1 means no opt-out is stored. The difference is in seconds: a time saved 3,600
            // seconds ago gives 3600, which is within 86,400, so doShow turns false and
            // construction stops. A time saved 90,000 seconds ago passes, and the key is reset to
            // -1, so one opt-out lasts only one day.
            if (prefData != -1) {
                long sub = (time - prefData) / 1000;
                if (sub <= 86400) {
                    Log.d(TAG, sub + " 초 경과, 1일 경과 못함");
                    doShow = false;
                    return;
                }
                Log.d(TAG, "1일 경과");
                PrefUtil.setPrefData(mActivity, "data_popup_no_today_passport_tip"+type, -1l);
            } else {
                Log.d(TAG, "체크한적 없음:");
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if (modeNoToday) {
            // The box starts unchecked on every creation. Tapping anywhere on the btn_no_today row
            // toggles it.
            ci_no_alert_today.setChecked(false);
            btn_no_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ci_no_alert_today.isChecked();
                    ci_no_alert_today.setChecked(!checked);
                }
            });
        } else {
            // Outside no-today mode, the panel gets a rounded background and a 30 dp bottom margin
            // instead.
            view_parent.setBackground(mActivity.getResources().getDrawable(R.drawable.round_rect_));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_parent.getLayoutParams();
            layoutParams.bottomMargin = AndroidUtils.dpToPx(mActivity, 30);
        }


        //가장 긴 줄이 너비에 맞도록 글자 크기 줄이기
        final float step = 0.2f;

        // getTextSize returns pixels, which is why the final size is applied with COMPLEX_UNIT_PX.
        final int initialTextSize = (int) tv_alert.getTextSize();
        // The panel stays invisible until the size is settled, so the first frame never shows the
        // oversized text.
        view_parent.setVisibility(View.INVISIBLE);
        // Posted so the code runs after layout, when tv_alert has a real width to measure against.
        tv_alert.post(new Runnable() {
            @Override
            public void run() {
                float textSize = initialTextSize;
                int w = tv_alert.getWidth();
                int w2 = tv_alert2.getWidth();
                // The widest line is found by measuring each newline-separated line of alertStr at
                // the starting size.
                String[] split = alertStr.split("\n");
                // The extra "r" adds about one character of slack. The chosen widest string gets
                // the same slack below, so the text fits with a little room to spare.
                String alert2WithSlack = alert2Str + "r";
                String str = "";
                int max = 0;
                for (String s : split) {
                    Paint p = new Paint();
                    p.setTextSize(textSize);
                    Rect bounds = new Rect();
                    p.getTextBounds(s, 0, s.length(), bounds);
                    if (max < bounds.width()) {
                        max = bounds.width();
                        str = s;
                    }
                }
                Rect bounds = new Rect();
                Paint p = new Paint();
                p.setTextSize(textSize);
                p.getTextBounds(alert2WithSlack, 0, alert2WithSlack.length(), bounds);
                // The second text competes with the widest line, and whichever is wider drives the
                // shrink. Both views then get the same resulting size.
                if (max < bounds.width()) {
                    max = bounds.width();
                    str = alert2WithSlack;
                }
                str += "r";
                Paint p2 = new Paint();
                p2.setTextSize(textSize);
                Rect bounds2 = new Rect();
                p2.getTextBounds(str, 0, str.length(), bounds2);

                // Lowers the size 0.2 px at a time until the measured width is no more than
                // tv_alert's width. If the text already fits, the starting size is kept.
                while (bounds2.width() > w) {
                    textSize -= step;
                    p2.setTextSize(textSize);
                    p2.getTextBounds(str, 0, str.length(), bounds2);
                }

                tv_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv_alert2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                view_parent.setVisibility(View.VISIBLE);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_ok.setOnClickListener(v -> {
            ResponseUpdateCheck.PasspointUrlObj passPointUrlObj = ZXPreferences.getInstance().getPassPointUrlObj(mActivity);
            // Does nothing when no URL object is saved in preferences.
            if (passPointUrlObj == null) {
                return;
            }
            // A type outside the four codes leaves the URL empty.
            String url = "";
            if (type.equals("3")) {
                url = passPointUrlObj._3;
            } else if (type.equals("6")) {
                url = passPointUrlObj._6;
            } else if (type.equals("7")) {
                url = passPointUrlObj._7;
            } else if (type.equals("8")) {
                url = passPointUrlObj._8;
            }
            WebUtils.goToUrl(mActivity, url);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init(){
        // The no-today mode uses its own layout, which holds the opt-out row and checkbox. Both
        // modes get a transparent window background.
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
        // Outside touches do not dismiss the dialog. The close button and the back key go through
        // onBackPressed, which cancels the dialog and so also runs the dismiss listener.
        this.setCanceledOnTouchOutside(false);

        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_alert_title = (TextView) findViewById(R.id.tv_alert_title);
        tv_alert2 = (TextView) findViewById(R.id.tv_alert2);
        view_parent = (View) findViewById(R.id.view_parent);
        btn_close = (View) findViewById(R.id.btn_close);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_no_today = (View) findViewById(R.id.btn_no_today);
        ci_no_alert_today = (CheckableImageView) findViewById(R.id.ci_no_alert_today);

        alert2Str = null;
        if (type.equals("3")) {
            btn_ok.setText(mActivity.getResources().getString(R.string.confirm_passport_rule));
            alertStr = mActivity.getResources().getString(R.string.pass_port_check_info);
            tv_alert_title.setText(mActivity.getResources().getString(R.string.pass_port_info));
            alert2Str = mActivity.getResources().getString(R.string.pass_port_check_mofa);
        } else if (type.equals("6")) {
            btn_ok.setText(mActivity.getResources().getString(R.string.confirm_visa_usa_rule));
            alertStr = mActivity.getResources().getString(R.string.visa_usa_check_info);
            tv_alert_title.setText(mActivity.getResources().getString(R.string.visa_usa_info));
            alert2Str = mActivity.getResources().getString(R.string.visa_usa_check_mofa);
        } else if (type.equals("7")) {
            btn_ok.setText(mActivity.getResources().getString(R.string.confirm_visa_chana_rule));
            alertStr = mActivity.getResources().getString(R.string.visa_chana_check_info);
            tv_alert_title.setText(mActivity.getResources().getString(R.string.visa_chana_info));
            alert2Str = mActivity.getResources().getString(R.string.visa_chana_check_mofa);
        } else if (type.equals("8")) {
            btn_ok.setText(mActivity.getResources().getString(R.string.confirm_visa_japan_rule));
            alertStr = mActivity.getResources().getString(R.string.visa_japan_check_info);
            tv_alert_title.setText(mActivity.getResources().getString(R.string.visa_japan_info));
            alert2Str = mActivity.getResources().getString(R.string.visa_japan_check_mofa);
        }
        // Spaces become non-breaking spaces, so the view wraps only at explicit newlines. The
        // line-by-line width measurement in onCreate depends on this.
        alertStr = alertStr.replace(" ", "\u00A0");
        tv_alert.setText(alertStr);
        tv_alert2.setText(alert2Str);
    }

    /**
     * The listener fires from the dismiss listener each time the dialog closes.
     */
    public void showTipTakePicListener(ShowTipTakePicListener listener) {
        this.showTipTakePicListener = listener;
    }

    public interface ShowTipTakePicListener {
        void showTipTake();
    }
}
