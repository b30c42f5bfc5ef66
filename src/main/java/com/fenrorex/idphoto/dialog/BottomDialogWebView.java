/*
 * Opens a bottom-anchored dialog at full display width and 88 percent of the display height. It
 * hosts a WebViewLayout that can close the dialog through its dismiss callback, and the dialog
 * shows itself at the end of the constructor.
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

public class BottomDialogWebView extends BottomDialog {
	
	CallbackJS callbackJS;
	
	
	public void setCallbackJS( CallbackJS callbackJS ){
		this.callbackJS = callbackJS;
	}
	
	/**
	 * Requires setCallbackJS first; with no callback set this throws a NullPointerException.
	 */
	public void callbackJs(String event) {
		callbackJS.callbackJS(event);
	}
	public interface CallbackJS{
		void callbackJS(String event);
	}
	
	public BottomDialogWebView(RootActivity activity, String type, String url) {
		super(activity, R.layout.bottom_dialog_webview);
		
		Window window = getWindow();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = size.x;
		// A 2000-high display gives 1760.
		lp.height = (int)(size.y * 0.88);
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		RelativeLayout layout_content = findViewById(R.id.layout_content);

		WebViewLayout webViewLayout;
		
		// Only "WViewPopup" selects the three-argument WebViewLayout constructor with true; any
		// other type uses the two-argument one.
		if(type.equals("WViewPopup")){
			webViewLayout = new WebViewLayout(activity, url, true);
		}else{
			webViewLayout = new WebViewLayout(activity, url);
		}
		webViewLayout.setBottomDialog(this);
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
