/*
 * Shows toasts centred on screen using the custom_toast layout, with text from either a String or
 * a string resource id. Every method returns silently when the activity is null or finishing. All
 * but showToastCenter_long inflate the layout on the calling thread and then build and show the
 * toast on the UI thread through runOnUiThread. The toastS variants keep their toast in the shared
 * static field and cancel the previous one first, so rapid calls replace each other instead of
 * queueing. The showToastCenter variants use a local toast and leave that field alone.
 */
package com.fenrorex.idphoto.toasts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.idphoto.R;

public class ToastUtils {
    /**
     * Written only inside the toastS UI-thread runnables and read by the cancel checks on the
     * calling thread.
     */
    static Toast toast;

    public static void showToastCenter(final Activity activity, final String str) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater inflate = activity.getLayoutInflater();
        // Inflated before posting, so the runnable only attaches an already built view.
        final LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.custom_toast, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
                toast.setView(layoutView);
                ((TextView) toast.getView().findViewById(R.id.text)).setText(str);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showToastCenter(final Activity activity, final int str) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater inflate = activity.getLayoutInflater();
        final LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.custom_toast, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
                toast.setView(layoutView);
                ((TextView) toast.getView().findViewById(R.id.text)).setText(str);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Unlike the others, this builds and shows the toast directly instead of posting it, so it
     * must be called on a thread with a Looper, normally the UI thread.
     */
    public static void showToastCenter_long(final Activity activity, final int str) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater inflate = activity.getLayoutInflater();
        LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.custom_toast, null);
        Toast toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
        toast.setView(layoutView);
        ((TextView) toast.getView().findViewById(R.id.text)).setText(str);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastS(final Activity activity, final int str) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (toast != null) {
            // Cancels the toast from the last toastS run. A call made before that run's runnable
            // has executed still sees the older toast, or null.
            toast.cancel();
        }

        LayoutInflater inflate = activity.getLayoutInflater();
        final LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.custom_toast, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
                toast.setView(layoutView);
                ((TextView) toast.getView().findViewById(R.id.text)).setText(str);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void toastS(final Activity activity, final String str) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A null or empty string shows nothing and leaves any current toast alone.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (toast != null) {
            toast.cancel();
        }

        LayoutInflater inflate = activity.getLayoutInflater();
        final LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.custom_toast, null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored in the static field so the next toastS call can cancel it.
                toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
                toast.setView(layoutView);
                ((TextView) toast.getView().findViewById(R.id.text)).setText(str);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


}
