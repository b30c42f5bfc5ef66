/*
 * Lets the user pick a camera timer of off, 3, 5 or 10 seconds and toggle a sound switch, saving
 * both with PrefUtil under fixed keys. The constructor binds the views, restores the saved sound
 * state and timer, and then applies setEnable, which disables every control when the activity's
 * mCameraID is 0. The sound listener is attached last, so the constructor's own setChecked calls
 * do not write the preference. Later changes do, including those made by setBtn and setEnable.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.animation.AnimationUtil;
import com.fenrorex.idphoto.view.CheckableImageView;

public class CameraSettingPopupDialog extends Dialog implements View.OnClickListener {
	public final static String TAG = "CameraSettingPopupDialog";
	
	private final CameraStartActivity mActivity;
	
	private final View view_sound;
	private final View view_timer;
	
	private LinearLayout     layout_in;
	private RelativeLayout   layout_out;
	private ViewGroup cb_off;
	private CheckableImageView ca_cb_off;
	private ViewGroup        cb_3;
	private CheckableImageView ca_cb_3;
	private ViewGroup        cb_5;
	private CheckableImageView ca_cb_5;
	private ViewGroup        cb_10;
	private CheckableImageView ca_cb_10;
	public Switch     ib_sound;
	
	/**
	 * Timer value in seconds, where 1 stands for the off choice; it defaults to 3 until the
	 * constructor restores the saved value.
	 */
	public int timerSec = 3;
	public int tempTimerSec = 3;
	
	public CameraSettingPopupDialog(CameraStartActivity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		mActivity = activity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_window_camera_dialog_setting);
		
		view_sound = findViewById(R.id.view_sound);
		view_timer = findViewById(R.id.view_timer);
		
		layout_in   = findViewById(R.id.layout_in);
		layout_out  = findViewById(R.id.layout_out);
		cb_off      = findViewById(R.id.cb_off);
		ca_cb_off      = findViewById(R.id.ca_cb_off);

		cb_3        = findViewById(R.id.cb_3);
		ca_cb_3        = findViewById(R.id.ca_cb_3);

		cb_5        = findViewById(R.id.cb_5);
		ca_cb_5        = findViewById(R.id.ca_cb_5);

		cb_10       = findViewById(R.id.cb_10);
		ca_cb_10       = findViewById(R.id.ca_cb_10);
		
		ib_sound    = findViewById(R.id.ib_sound);
		
		// Reads with a default of false when nothing has been saved.
		boolean prefData = PrefUtil.getPrefData(activity, "DATA_CHECK_CAMERA_SETTING_IB_SOUND", false);
		ib_sound.setChecked(prefData);
		
		layout_in.setOnClickListener(this);
		cb_off.setOnClickListener(this);
		cb_3.setOnClickListener(this);
		cb_5.setOnClickListener(this);
		cb_10.setOnClickListener(this);
		layout_out.setOnClickListener(this);

		// A stored value other than 1, 3, 5 or 10 leaves all four boxes unchecked and is not saved
		// again, though timerSec still takes it.
		int fenrorex_timer = PrefUtil.getPrefData(activity, "DATA_CHECK_CAMERA_SETTING_TIMER", 3);
		setBtn(fenrorex_timer);

		setEnable();
		
		ib_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtil.setPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_IB_SOUND", isChecked);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * layout_out dismisses the dialog, and each box passes its seconds to setBtn, with cb_off
	 * mapping to 1. A click on layout_in matches no branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_out) {
			dismiss();
		}
		
		if (id == R.id.cb_off) {
			setBtn(1);
		} else if (id == R.id.cb_3) {
			setBtn(3);
		} else if (id == R.id.cb_5) {
			setBtn(5);
		} else if (id == R.id.cb_10) {
			setBtn(10);
		}
		
		Log.d(TAG, "onClick timerSec" + timerSec);
	}
	
	/**
	 * Runs before setBtn updates timerSec, so it sees the previous value; since it is only called
	 * with false, both branches clear the switch.
	 */
	private void soundOnOff(boolean b) {


		if(timerSec == 1){
			ib_sound.setChecked(false);
		}else{
			ib_sound.setChecked(b);
		}
		
	}
	
	/**
	 * Clears all four boxes, then checks and saves only the one matching seconds.
	 */
	private void setBtn(int seconds) {
		
		// Choosing off always clears sound, and once the listener is attached this also saves
		// false.
		if(seconds == 1) {
			soundOnOff(false);
		}
		
		ca_cb_off.setChecked(false);
		ca_cb_3.setChecked(false);
		ca_cb_5.setChecked(false);
		ca_cb_10.setChecked(false);
		
		timerSec = seconds;
		tempTimerSec = timerSec;

		if (3 == timerSec) {
			ca_cb_3.setChecked(true);
			PrefUtil.setPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_TIMER", 3);
		} else if (5 == timerSec) {
			ca_cb_5.setChecked(true);
			PrefUtil.setPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_TIMER", 5);
		} else if (10 == timerSec) {
			ca_cb_10.setChecked(true);
			PrefUtil.setPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_TIMER", 10);
		} else if (1 == timerSec) {
			ca_cb_off.setChecked(true);
			PrefUtil.setPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_TIMER", 1);
		}
	}
	
	/**
	 * Camera ID 0 forces sound off, disables the timer boxes and the switch, and dims both groups
	 * to 0.5. Any other ID re-enables them and restores the saved sound setting, defaulting to on.
	 */
	public void setEnable() {
		if(mActivity.mCameraID == 0){
			ib_sound.setChecked(false);
			
			cb_3.setEnabled(false);
			cb_5.setEnabled(false);
			cb_10.setEnabled(false);
			cb_off.setEnabled(false);
			ib_sound.setEnabled(false);
			
			AnimationUtil.alpha(view_sound, 0.5f);
			AnimationUtil.alpha(view_timer, 0.5f);
		}else{
			cb_off.setEnabled(true);
			cb_3.setEnabled(true);
			cb_5.setEnabled(true);
			cb_10.setEnabled(true);
			ib_sound.setEnabled(true);

			boolean prefData = PrefUtil.getPrefData(mActivity, "DATA_CHECK_CAMERA_SETTING_IB_SOUND", true);
			ib_sound.setChecked(prefData);
			AnimationUtil.alpha(view_sound, 1f);
			AnimationUtil.alpha(view_timer, 1f);
		}
	}
}
