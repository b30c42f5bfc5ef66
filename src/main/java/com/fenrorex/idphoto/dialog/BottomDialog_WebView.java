/*
 * Opens a bottom-anchored dialog at full display width and 88 percent of the display height,
 * holding a WebViewLayout for url that closes the dialog through its dismiss callback; the
 * constructor shows it. Unlike BottomDialogWebView, it takes no type and never passes itself to
 * the layout through setBottomDialog.
 */
package com.fenrorex.idphoto.dialog;

import android.graphics.Point;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.webview.WebViewLayout;

public class BottomDialog_WebView extends BottomDialog {
	
	CallbackJS callbackJS;
	
	
	public void setCallbackJS( CallbackJS callbackJS ){
		this.callbackJS = callbackJS;
	}
	
	/**
	 * Throws a NullPointerException unless setCallbackJS was called first.
	 */
	public void callbackJs(String event) {
		callbackJS.callbackJS(event);
	}
	public interface CallbackJS{
		void callbackJS(String event);
	}
	
	public BottomDialog_WebView(RootActivity activity, String url) {
		super(activity, R.layout.bottom_dialog_webview);
		
		Window window = getWindow();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = size.x;
		// The result is truncated: a 1500-high display gives 1320.
		lp.height = (int)(size.y * 0.88);
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		RelativeLayout layout_content = findViewById(R.id.layout_content);

		WebViewLayout webViewLayout;
		
		webViewLayout = new WebViewLayout(activity, url);

		webViewLayout.setCallbackDismiss(new WebViewLayout.CallbackDismiss() {
			@Override
			public void dismiss_dialog() {
				dismiss();
			}
		});
		
		layout_content.addView(webViewLayout);
		
		show();
		
	}
}
