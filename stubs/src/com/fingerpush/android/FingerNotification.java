// Stand-in for the FingerPush SDK (not served on Maven Central): only the members this app calls.
package com.fingerpush.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * Posts one notification through NotificationManager. Title and text come from the Bundle's
 * "data.title" and "data.message" (as FingerPushFcmListener puts them); an empty title falls back
 * to the app's label. The PendingIntent is the tap action; the notification cancels itself on tap.
 */
public class FingerNotification {

    /** Channel used when createChannel was not called. */
    static final String DEFAULT_CHANNEL_ID = "fingerpush_default";

    private final Context context;
    private int notificationId;
    private int icon;
    private Bitmap largeIcon;
    private Integer color;
    private String channelId;
    private long[] vibrate;
    private int lightArgb, lightOnMs, lightOffMs;
    private boolean lights;

    public FingerNotification(Context context) {
        this.context = context;
        this.icon = context.getApplicationInfo().icon;
    }

    public void setNotificationIdentifier(int id) {
        this.notificationId = id;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    public void setLargeIcon(Bitmap bitmap) {
        this.largeIcon = bitmap;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Creates (or keeps) the channel on API 26+ and posts to it. */
    public void createChannel(String id, String name) {
        this.channelId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(
                    new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void setVibrate(long[] pattern) {
        this.vibrate = pattern;
    }

    public void setLights(int argb, int onMs, int offMs) {
        this.lights = true;
        this.lightArgb = argb;
        this.lightOnMs = onMs;
        this.lightOffMs = offMs;
    }

    public void showNotification(Bundle bundle, PendingIntent contentIntent) {
        if (channelId == null) {
            createChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID);
        }
        String title = bundle == null ? null : bundle.getString("data.title");
        String message = bundle == null ? null : bundle.getString("data.message");
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message == null ? "" : message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message == null ? "" : message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        if (color != null) builder.setColor(color);
        if (vibrate != null) builder.setVibrate(vibrate);
        if (lights) builder.setLights(lightArgb, lightOnMs, lightOffMs);

        manager().notify(notificationId, builder.build());
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
