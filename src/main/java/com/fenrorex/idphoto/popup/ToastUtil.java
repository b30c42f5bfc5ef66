/*
 * Shows short toasts centred on screen using the app's custom_toast layout, with the message
 * placed in that layout's text view. The two toast overloads each build their own Toast, while
 * toastS keeps its last Toast in the static field and cancels it before showing the next, so rapid
 * calls replace each other instead of queueing.
 */
package com.fenrorex.idphoto.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.idphoto.R;

public class ToastUtil {
    /**
     * Only toastS reads or writes this field; the local variables in the toast overloads shadow
     * it, so toasts from those methods are never cancelled here.
     */
    static Toast toast;

    public static void toast(Activity activity, String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_toast, null);

        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

        toast.setView(layout);

        TextView tv = (TextView) toast.getView().findViewById(R.id.text);
        tv.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The int is passed to makeText and setText as a string resource id, so it shows that
     * resource's text, not the number.
     */
    public static void toast(Activity activity, int msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_toast, null);

        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setView(layout);
        TextView tv = (TextView) toast.getView().findViewById(R.id.text);
        tv.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //中间显示 单例版
    public static void toastS(Activity activity, String msg) {
        if (toast != null)
            toast.cancel();

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_toast, null);
        toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

        toast.setView(layout);
        TextView tv = (TextView) toast.getView().findViewById(R.id.text);
        tv.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
