package com.fenrorex.idphoto.utils.popup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * Every overload does nothing when context is null. Exceptions thrown while building or showing
 * the popup are only printed, so the caller gets no popup and no error.
 */
public class PopupUtil {

    /**
     * 일반적인 팝업
     */
    public static void showBasicPopup(Context context, String message) {
        if (context != null) {
            try {
                // This popup stays cancelable, so back or a touch outside closes it without
                // calling the listener.
                PopupBase loadDataPopup = new PopupBase(context, false);
                loadDataPopup.setMessage(message);
                loadDataPopup.setBtnOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                loadDataPopup.show();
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
                PopupBase loadDataPopup = new PopupBase(context, false);
                // Back and outside touches are blocked, so the popup closes only through its
                // button. The button always dismisses, even when okListener is null.
                loadDataPopup.setCancelable(false);
                loadDataPopup.setCanceledOnTouchOutside(false);
                loadDataPopup.setMessage(message);
                loadDataPopup.setBtnOkListener(okListener);
                loadDataPopup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, @Nullable DialogInterface.OnClickListener okListener, @Nullable DialogInterface.OnClickListener cancelListener) {
        if (context != null) {
            try {
                // Passing true shows the cancel button. With a null cancelListener that button
                // just closes the dialog.
                PopupBase loadDataPopup = new PopupBase(context, true);
                loadDataPopup.setCancelable(false);
                loadDataPopup.setCanceledOnTouchOutside(false);
                loadDataPopup.setMessage(message);
                loadDataPopup.setBtnOkListener(okListener);
                loadDataPopup.setBtnCancelListener(cancelListener);
                loadDataPopup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, String okText, String cancelText, @Nullable DialogInterface.OnClickListener okListener, @Nullable DialogInterface.OnClickListener cancelListener) {
        if (context != null) {
            try {
                PopupBase loadDataPopup = new PopupBase(context, true);
                loadDataPopup.setMessage(message);
                // A null okText or cancelText keeps the button labels from the layout.
                loadDataPopup.setTextOk(okText);
                loadDataPopup.setTextCancel(cancelText);
                loadDataPopup.setCancelable(false);
                loadDataPopup.setCanceledOnTouchOutside(false);
                loadDataPopup.setBtnOkListener(okListener);
                loadDataPopup.setBtnCancelListener(cancelListener);
                loadDataPopup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBasicPopup(Context context, String message, String okText, @Nullable DialogInterface.OnClickListener okListener) {
        if (context != null) {
            try {
                PopupBase loadDataPopup = new PopupBase(context, false);
                loadDataPopup.setMessage(message);
                loadDataPopup.setTextOk(okText);
                loadDataPopup.setCancelable(false);
                loadDataPopup.setCanceledOnTouchOutside(false);
                loadDataPopup.setBtnOkListener(okListener);
                loadDataPopup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
