/*
 * Static shortcuts that build a PopupBase, set its message and any labels and listeners, and show
 * it. Every overload does nothing when context is null and only prints an exception thrown while
 * building or showing. All the overloads that take listeners make the dialog non-cancelable by
 * back press or outside touch, so a button is the only way to close it.
 */
package com.fenrorex.idphoto.utils.popup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

public class PopupUtil {

    /**
     * 일반적인 팝업
     */
    public static void showBasicPopup(Context context, String message) {
        // A null context silently shows nothing.
        if (context != null) {
            try {
                PopupBase popup = new PopupBase(context, false);
                popup.setMessage(message);
                // The popup would dismiss itself anyway after calling this listener.
                popup.setBtnOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                // Showing triggers onCreate, which is when the stored message and listener are
                // applied.
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 일반적인 팝업
     * 추가적으로 버튼값이 눌렸을 때 추가 동작을 하도록 리스너 등록
     */
    public static void showBasicPopup(Context context, String message, @Nullable DialogInterface.OnClickListener okListener) {
        if (context != null) {
            try {
                PopupBase popup = new PopupBase(context, false);
                // With back press and outside touch disabled, OK is the only exit; it always
                // dismisses, and calls okListener only when non-null.
                popup.setCancelable(false);
                popup.setCanceledOnTouchOutside(false);
                popup.setMessage(message);
                // A null okListener leaves OK only dismissing the dialog.
                popup.setBtnOkListener(okListener);
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, @Nullable DialogInterface.OnClickListener okListener, @Nullable DialogInterface.OnClickListener cancelListener) {
        if (context != null) {
            try {
                // true adds the cancel button, which just dismisses when cancelListener is null.
                PopupBase popup = new PopupBase(context, true);
                popup.setCancelable(false);
                popup.setCanceledOnTouchOutside(false);
                popup.setMessage(message);
                popup.setBtnOkListener(okListener);
                popup.setBtnCancelListener(cancelListener);
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, String okText, String cancelText, @Nullable DialogInterface.OnClickListener okListener, @Nullable DialogInterface.OnClickListener cancelListener) {
        if (context != null) {
            try {
                PopupBase popup = new PopupBase(context, true);
                popup.setMessage(message);
                // Null labels keep the layout's default button texts.
                popup.setTextOk(okText);
                popup.setTextCancel(cancelText);
                popup.setCancelable(false);
                popup.setCanceledOnTouchOutside(false);
                popup.setBtnOkListener(okListener);
                popup.setBtnCancelListener(cancelListener);
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, String okText, @Nullable DialogInterface.OnClickListener okListener) {
        if (context != null) {
            try {
                // A single-button variant: no cancel button, only a custom OK label and listener.
                PopupBase popup = new PopupBase(context, false);
                popup.setMessage(message);
                popup.setTextOk(okText);
                popup.setCancelable(false);
                popup.setCanceledOnTouchOutside(false);
                popup.setBtnOkListener(okListener);
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
