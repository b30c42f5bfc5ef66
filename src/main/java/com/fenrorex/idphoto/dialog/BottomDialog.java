package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog shown full width at the bottom of the screen. The layout is set in the constructor, so
 * subclasses can find its views before show().
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Activity activity, int layoutResId) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);

		// A transparent background has no padding, so the layout reaches both screen edges.
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
	}
}
