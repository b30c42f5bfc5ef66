/*
 * Shows a progress dialog that cannot be cancelled while the caller works through a list of basket
 * items one at a time. The dialog has an animated image, a bar, and a label naming the current
 * file. The caller builds it with the list, shows it, and then calls setProgress with each
 * zero-based index. onCreate must run before setProgress, because it binds the views that
 * setProgress updates.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.BasketDto;

import java.util.ArrayList;

public class PopupProgress extends Dialog {

    private String TAG = "PopupProgress";
    private final Activity activity;
    /**
     * Entries are read by index for their filename. The list must hold at least one entry, because
     * init fills the label from entry 0.
     */
    private final ArrayList<BasketDto> checkedLists;
    private ImageView iv_progress;
    ProgressBar pb;
    private TextView tv;

    public PopupProgress(Activity activity, ArrayList<BasketDto> checkedLists) {
        super(activity);
        this.activity = activity;
        this.checkedLists = checkedLists;
    }

    /**
     * 초기 실행시 수행되는 메소드 배경을 투명하게 지정
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.popup_progress);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);
        // Back presses and outside touches do not close the dialog, so only the caller's dismiss
        // ends it.
        setCancelable(false);
        init();
    }

    private void init() {
        iv_progress = findViewById(R.id.iv_progress);
        pb = findViewById(R.id.pb);
        tv = findViewById(R.id.tv);
        Glide.with(activity).load(R.drawable.progress).into(iv_progress);
        pb.getProgressDrawable().setColorFilter(getContext().getResources().getColor(R.color.progressbar), PorterDuff.Mode.SRC_IN);
        // The bar's maximum is the item count, and the label shows the same count as its total.
        // With 4 items, the label starts with entry 0's filename, 1 and 4.
        pb.setMax(checkedLists.size());
        tv.setText(
                activity.getResources().getString(R.string.basket_popup_progress, checkedLists.get(0).filename, 1, pb.getMax() ));
    }

    /**
     * progressIndex is zero-based. With 5 items, index 2 fills the bar to 2 of 5, and the label
     * gets entry 2's filename with 3 and 5.
     */
    public void setProgress(int progressIndex) {
        Log.d(TAG, "progressIndex: " + progressIndex);
        pb.setProgress(progressIndex);
        tv.setText(
                activity.getResources().getString(R.string.basket_popup_progress, checkedLists.get(progressIndex).filename, progressIndex+1, pb.getMax()));
    }
}
