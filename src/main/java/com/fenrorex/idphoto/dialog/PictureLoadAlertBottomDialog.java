/*
 * Shows a message in a bottom dialog that must be acknowledged with a checkbox before OK works. OK
 * reports EVENT_OK to the listener and then closes the dialog through onBackPressed, just as the
 * close button does.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.animation.AnimationUtil;
import com.fenrorex.idphoto.view.CheckableImageView;

public class PictureLoadAlertBottomDialog extends BottomDialog {
	public static final int EVENT_OK = 2;
	
	private String TAG = "PictureLoadAlertBottomDialog";
	
	
	private TextView tv_msg;
	private TextView btn_ok;
	private CheckableImageView ca_check;
	private ViewGroup btn_check;
	
	
	private DialogEventListenerStartSelectPicture dialogEventListenerStartSelectPicture;
	private String msg;
	
	private final Activity activity;
	
	public PictureLoadAlertBottomDialog(Activity activity, String msg, DialogEventListenerStartSelectPicture dialogEventListenerStartSelectPicture) {
		super(activity, R.layout.picture_load_alert_bottom_dialog);
		this.activity = activity;
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// msg must be stored before show, because show runs onCreate, which puts it into tv_msg.
		this.dialogEventListenerStartSelectPicture = dialogEventListenerStartSelectPicture;
		this.msg = msg;
		
		show();
	}

	
	/*
	  Dialog created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tv_msg = findViewById(R.id.tv_msg);
		btn_ok = findViewById(R.id.btn_ok);
		ca_check = findViewById(R.id.ca_check);
		btn_check = findViewById(R.id.btn_check);
		
		tv_msg.setText(msg);
		
		setCheck(false);
		
		btn_check.setOnClickListener(view -> setCheck(!ca_check.isChecked()));
		
		btn_ok.setOnClickListener(view -> {
			// OK is disabled while the box is unchecked, so this branch acts as a guard that plays
			// AnimationUtil.impactAnim on the checkbox instead of proceeding.
			if (!ca_check.isChecked()) {
				AnimationUtil.impactAnim(ca_check);
				return;
			}
			
			dialogEventListenerStartSelectPicture.dialogEvent(EVENT_OK);
			onBackPressed();
		});
		
		
	}
	
	/**
	 * Keeps btn_ok enabled exactly when the box is checked; every change of the box goes through
	 * here.
	 */
	private void setCheck(boolean b) {
		ca_check.setChecked(b);
		
		btn_ok.setEnabled(b);
	}

	
	/*
	  EVENT Listener
	 */
	
	public interface DialogEventListenerStartSelectPicture {
		void dialogEvent(int eventType);
	}
	
	
}
