/*
 * Receives push messages and turns them into system notifications. A message with an FCM
 * notification payload goes to sendNotificationFCM1, which loads its icon URL with Glide when one
 * is present and then posts through notifyFcm2 on the "firemessage" channel; a message without one
 * is handed to the superclass. FingerPush bundles delivered to onMessage go to notifyFingerPush,
 * which picks the launch target from the bundle: ActDeepLink with isLogin, mode and func taken
 * from a data.digitalphotozzixx value, ActDeepLink with a decoded data.weblink URL, or
 * MainActivity otherwise. New tokens are also saved in ZXPreferences, and onCreate feeds any
 * extras from getStartCommandIntent through onMessageReceived.
 */
package com.fenrorex.idphoto.fingerpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushFcmListener;
import com.google.firebase.messaging.RemoteMessage;
import com.fenrorex.idphoto.ActDeepLink;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.main.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FingerPushIntentService extends FingerPushFcmListener {

    /**
     * MODE is the extra key under which notifyFingerPush records which branch built the launch
     * Intent, holding MODE_FINGER_PUSH_DEEP_LINK or MODE_FINGER_PUSH_WEB_LINK; a MainActivity
     * launch gets no MODE extra.
     */
    public static final String MODE = "MODE";
    public static final String MODE_FINGER_PUSH_DEEP_LINK = "MODE_FINGER_PUSH_DEEP_LINK";
    public static final String MODE_FINGER_PUSH_WEB_LINK = "MODE_FINGER_PUSH_WEB_LINK";
    public static final String DEEP_LINK_URL = "deepLinkUrl";

    /**
     * Used by notifyFcm2 as the category and the action of the Intent behind a tap on an FCM
     * notification.
     */
    public static String PUSH = "PUSH";
    public static String CLOSE = "CLOSE";

    private String TAG = "FingerPushIntentService";
    /**
     * Passed as both arguments to createChannel for FingerPush notifications.
     */
    private String FINGER_PUSH_CHANNEL_ID = "finger_push";

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the extras matter here: when the returned Intent has any, they are wrapped as a
        // RemoteMessage and go through the same routing as a delivered message.
        Intent intent = getStartCommandIntent(new Intent());

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                onMessageReceived(new RemoteMessage(bundle));
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The superclass handles the token first, then the same token is saved through
        // ZXPreferences.
        super.onNewToken(token);

        ZXPreferences.getInstance().setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A message with a notification payload is drawn by this class itself; one without is left
        // to the superclass.
        if (remoteMessage.getNotification() == null) {
            super.onMessageReceived(remoteMessage);
        } else {
            sendNotificationFCM1(remoteMessage);
        }
    }

    @Override
    public void onMessage(Context context, Bundle bundle) {
        notifyFingerPush(bundle);

    }

    /**
     * 핑거푸시 적용
     * @param bundle
     */
    private void notifyFingerPush(Bundle bundle) {

        //핑거노티 액티비티로 링킹
         Intent deepLink = new Intent(this, MainActivity.class);

        //핑거푸시 찍기
        String weblink = bundle.getString("data.weblink");

        // Set when the bundle has a data.digitalphotozzixx key; this branch then takes priority
        // over data.weblink below.
        boolean isDigitalDeepLink = false;
        String deepLinkForDigital = "";

        // Every entry is logged; only the data.digitalphotozzixx entry is URL-decoded and turned
        // into a string that Uri can parse.
        for(String k : bundle.keySet()) {
            String v = bundle.getString(k);
            Log.d(TAG, "key:" + k +"\tvalue" + v);
            if(k.equals("data.digitalphotozzixx")){
                isDigitalDeepLink = true;

                try {
                    // UTF-8 is always supported, so the catch only logs and the raw value would be
                    // kept.
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Prefixing "://?" turns the value into a query string that Uri can parse, e.g.
                // "isLogin=Y&mode=app" becomes "digitalphotozzixx://?isLogin=Y&mode=app"; without
                // the "://", the ":" of a web address in func would end the scheme there.
                deepLinkForDigital = "digitalphotozzixx" + "://?" + v;
            }
        }

        if (isDigitalDeepLink) {
            deepLink = new Intent(this, ActDeepLink.class);

            try {
                // The assembled string is decoded once more before parsing, so escapes left after
                // the first pass are resolved, e.g. "%253D" becomes "%3D" in the loop and "="
                // here.
                deepLinkForDigital = URLDecoder.decode(deepLinkForDigital, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Uri uri = Uri.parse(deepLinkForDigital);
            Log.d(TAG, "uri:" + uri.toString());
            // Missing parameters come back as null and are stored as null; PushUtil.actFunc reads
            // such entries back as empty strings.
            String isLogin = uri.getQueryParameter("isLogin");
            String mode = uri.getQueryParameter("mode");
            String func = uri.getQueryParameter("func");

            bundle.putString("isLogin", isLogin);
            bundle.putString("mode", mode);
            bundle.putString("func", func);

            deepLink.putExtras(bundle);
            deepLink.putExtra(MODE, MODE_FINGER_PUSH_DEEP_LINK);

        } else if (!TextUtils.isEmpty(weblink)) {

            try {
                weblink = URLDecoder.decode(weblink, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            deepLink = new Intent(this, ActDeepLink.class);

            Uri uri = Uri.parse(weblink);
            // The url entry goes into the bundle, not the Intent; it reaches the Intent only
            // because putExtras below copies the bundle after this point.
            bundle.putString("url", uri.toString());

            deepLink.putExtra(MODE, MODE_FINGER_PUSH_WEB_LINK);
        }

        // Whichever target was chosen, including the MainActivity fallback, it gets the launcher
        // action and category and the whole push bundle as extras.
        deepLink.addCategory(Intent.CATEGORY_LAUNCHER);
        deepLink.setAction(Intent.ACTION_MAIN);
        deepLink.putExtras(bundle);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23; FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same request code.
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT) : PendingIntent.FLAG_CANCEL_CURRENT;
        // The request code is the current time cast to int, which keeps its low 32 bits, so
        // notifications posted in different milliseconds get separate PendingIntents with their
        // own extras.
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), deepLink, flags);

        final FingerNotification notification = new FingerNotification(FingerPushIntentService.this);
        notification.setNotificationIdentifier((int) System.currentTimeMillis()); //노티바의 순서 번호
        notification.setIcon(R.drawable.app_noti);
        notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            notification.setColor(getResources().getColor(R.color.noti_color2));

        // Notification channels exist only from Android 8.0 (API 26), so the channel is created
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.createChannel(FINGER_PUSH_CHANNEL_ID,FINGER_PUSH_CHANNEL_ID);
        }

        notification.setVibrate(new long[]{0, 500, 600, 1000});
        notification.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        notification.showNotification(bundle, pendingIntent);
    }

    /**
     * The icon field of the notification payload is treated as an image URL; with one present the
     * post waits for Glide's asynchronous load, otherwise it goes out at once with the launcher
     * icon.
     */
    private void sendNotificationFCM1(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null)
            return;

        // title and body are captured by the Glide callbacks below, so they must stay effectively
        // final.
        String title = notification.getTitle();
        String body = notification.getBody();
        String imageUrl = notification.getIcon();

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            notifyFcm2(resource, title, body);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // An icon that can't be loaded leaves the launcher icon in its place.
                            notifyFcm2(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), title, body);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            notifyFcm2(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), title, body);
                        }
                    });
        } else {
            notifyFcm2(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), title, body);
        }
    }

    private void notifyFcm2(Bitmap bitmap, String title, String body) {
        // A tap opens MainActivity with category PUSH and action CLOSE, never the ActDeepLink
        // targets used for FingerPush bundles.
        Intent notificationIntent = new Intent(FingerPushIntentService.this, MainActivity.class);
        notificationIntent.addCategory(PUSH);
        notificationIntent.setAction(CLOSE);

        PendingIntent pendingIntent = null;

        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT) : PendingIntent.FLAG_CANCEL_CURRENT;
        pendingIntent = PendingIntent.getActivity(FingerPushIntentService.this, (int) System.currentTimeMillis(), notificationIntent, flags);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder targets the "firemessage" channel, which is created below before notify is
        // called; on Android 8.0 and later a notification on a channel that does not exist is not
        // shown.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(FingerPushIntentService.this, "firemessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setColor(getResources().getColor(R.color.noti_color2));
        }

        notifyBuilder.setSmallIcon(R.drawable.ic_stat_ic_notif);
        notifyBuilder.setLargeIcon(bitmap);
        // A null or empty title falls back to the app name, and a null or empty body to an empty
        // string.
        notifyBuilder.setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        notifyBuilder.setContentText(TextUtils.isEmpty(body) ? "" : body);
        notifyBuilder.setAutoCancel(true).setSound(soundUri).setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every message.
            NotificationChannel channel = new NotificationChannel("firemessage", "FCM_Channel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The id is in whole seconds, so two messages within the same second share an id and the
        // later replaces the earlier, e.g. 5,000,900 ms and 5,000,100 ms both give 5,000.
        int notifyId = (int) (System.currentTimeMillis() / 1000);
        mNotificationManager.notify(notifyId, notifyBuilder.build());

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and the timed acquire releases the lock by
        // itself after 3000 ms, so no release call is needed.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        mWakeLock.acquire(3000);

    }
}
