/*
 * Runs the splash screen: asks for the phone-state permission, checks Google Play services, gets a
 * push token and then plays a staged intro animation before opening MainActivity. onCreate
 * requests the permission, and servicesConnected runs either at once or from the permission
 * callbacks. It leads through getInstanceIdToken to registerFingerPushToken, which hands a token
 * to onPushToken, and only that call starts animView. The animation steps are chained through
 * listeners that share the animationTaskCnt counter. When the last step ends, moveNextPage waits
 * for the database version, forwards the notice, event and popup fields to MainActivity and
 * finishes this activity.
 */
package com.fenrorex.idphoto.intro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.fingerpush.FingerPushUtil;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.manager.PermissionManager;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AnimationDrawableWithCallback;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.view.PathView;

/**
 * Splash activity that moves to MainActivity once the permission check, the Play services check,
 * the push token lookup and the full animation sequence have all finished.
 */
public class IntroActivity extends RootActivity {
    public static final String TAG = "IntroActivity";

    private Context mContext;

    private IntroActivity mActivity;

    /**
     * The permission request code is set here rather than on its field, because the field is final
     * and is only assigned in this constructor. The value 123 is used both for the runtime
     * permission request and for the settings popup.
     */
    public IntroActivity() {
        REQ_CODE_PERMISSION = 123;
    }

    private final int REQ_CODE_PERMISSION;
    private PermissionManager permissionManager;
    /**
     * Set to true only in servicesConnected. onPushToken ignores any token that arrives before
     * that point.
     */
    private boolean permissionOk = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These notice, event and popup values start at 0 or null. moveNextPage copies them unchanged
     * into the MainActivity intent under the notice, event and popup keys.
     */
    protected int noticeCode = 0;
    protected String noticeMessage;
    protected int popupStatus = 0;
    protected int eventStatus = 0;
    protected String eventMessage;
    protected String popupUrl;

    /**
     * When this field holds an Intent with extras, moveNextPage copies all of those extras into
     * the intent for MainActivity before adding its own keys.
     */
    protected Intent getIntent;

    /**
     * Request code handed to the Google Play services error dialog that servicesConnected shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private ImageView img_intro_text;
    private ImageView mImgFrame;

    private ImageView mImgWoman;
    private ImageView mImgMan;

    private ImageView mImgChildW;
    private ImageView mIntroLastLogo;
    private ImageView mImg_blind;

    private Animation mAnimWomanDownUp;

    private Animation mAnimIn;
    private Animation mAnimWomanIn;
    private Animation mAnimLastIn;

    private AnimationDrawableWithCallback mFrameManAnimCallback;
    private AnimationDrawableWithCallback mFrameWomanAnimCallback;
    private AnimationDrawableWithCallback mFrameChildWAnimCallback;

    private Animation mAnimManDownUp;
    private Animation mAnimChildWDownUp;

    private PathView mPathView1;
    private PathView mPathView2;
    private PathView mPathView3;
    private PathView mPathView4;
    private PathView mPathView5;
    private PathView mPathView6;
    private PathView mPathView7;
    private PathView mPathView8;
    private PathView mPathView9;
    private PathView mPathView10;
    private PathView mPathView11;
    private PathView mPathView12;

    private Handler mHandler;

    /**
     * Stage counter for the intro animation chain. Each listener acts only when the counter holds
     * its own stage number, from 0 to 8, and then raises it by one. So every step runs at most
     * once, in order, even when a listener fires twice. Reaching 9 means the activity has moved
     * on.
     */
    int animationTaskCnt = 0;

    private AppDB appDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so this reference does not
        // hold on to the activity.
        mContext = this.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, FLAG_LAYOUT_NO_LIMITS lets the intro layout draw past the
            // status and navigation bar areas.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Logs one SELECT_CONTENT analytics event with fixed item id, name and content type values
        // each time the activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "idTest");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "nameTest");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "imageTest");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setContentView(R.layout.activity_intro);

        // The views have to be looked up before any later step can reach animView, because the
        // animation code uses these fields without checking them for null.
        init();

        mActivity = this;
        // When READ_PHONE_STATE is already granted, nothing is requested and the flow goes
        // straight on to servicesConnected. Otherwise the system dialog is shown, and the flow
        // continues in onRequestPermissionsResult.
        permissionManager = new PermissionManager(mActivity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQ_CODE_PERMISSION);
        if (!permissionManager.isNeedPermission_AndRequest(mActivity)) {
            servicesConnected();
        }
        sendAnalytics("인트로");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to the superclass only. If any permission is
        // still denied, PermissionManager's popup is shown and this activity waits, so the intro
        // goes no further until everything is granted.
        if (requestCode == REQ_CODE_PERMISSION) {
            PermissionManager.AgreePermission agreePermission = permissionManager.isAllAgreePermission_();
            if (agreePermission.isAllGranted) {
                servicesConnected();
            } else {
                agreePermission.showPermissionPopup(mActivity, REQ_CODE_PERMISSION);
            }

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission popup is opened with REQ_CODE_PERMISSION, so coming back from it rechecks the
        // permissions here and either continues or shows the popup again.
        if (requestCode == REQ_CODE_PERMISSION) {
            PermissionManager.AgreePermission agreePermission = permissionManager.isAllAgreePermission_();
            if (agreePermission.isAllGranted) {
                servicesConnected();
            } else {
                agreePermission.showPermissionPopup(mActivity, REQ_CODE_PERMISSION);
            }

        }
    }


    /**
     * Receives the push token from any of the paths in registerFingerPushToken. It may be called
     * with an empty string when both Firebase lookups fail. The token is stored under
     * AppData.DEVICE_TOKEN, and then the animation starts. Calls made before permissionOk is set
     * are dropped.
     */
    public void onPushToken(String token) {
        if (!permissionOk) return;

        PrefUtil.setPrefData(this, AppData.DEVICE_TOKEN, token);
        animView();

    }

    /**
     * Looks up the intro views and resets the stage counter to 0, so a fresh animView run starts
     * from its first step.
     */
    protected void init() {

        img_intro_text = (ImageView) findViewById(R.id.img_intro_text);
        animationTaskCnt = 0;

        mImgFrame = (ImageView) findViewById(R.id.img_frame);
        mImgWoman = (ImageView) findViewById(R.id.img_woman);
        mImgMan = (ImageView) findViewById(R.id.img_man);

        mImgChildW = (ImageView) findViewById(R.id.img_child_w);
        mIntroLastLogo = (ImageView) findViewById(R.id.intro_last_logo);
        mImg_blind = (ImageView) findViewById(R.id.img_blind);


        // The twelve path views are used in groups of four, one group per figure: 1 to 4 with the
        // woman, 5 to 8 with the man, and 9 to 12 with the child.
        mPathView1 = (PathView) findViewById(R.id.path_1);
        mPathView2 = (PathView) findViewById(R.id.path_2);

        mPathView3 = (PathView) findViewById(R.id.path_3);
        mPathView4 = (PathView) findViewById(R.id.path_4);

        mPathView5 = (PathView) findViewById(R.id.path_5);
        mPathView6 = (PathView) findViewById(R.id.path_6);

        mPathView7 = (PathView) findViewById(R.id.path_7);
        mPathView8 = (PathView) findViewById(R.id.path_8);

        mPathView9 = (PathView) findViewById(R.id.path_9);
        mPathView10 = (PathView) findViewById(R.id.path_10);

        mPathView11 = (PathView) findViewById(R.id.path_11);
        mPathView12 = (PathView) findViewById(R.id.path_12);


    }

    /**
     * Marks the permission stage as passed before the Play services check, so that any token
     * delivered later is accepted by onPushToken.
     */
    private void servicesConnected() {
        permissionOk = true;

        int resultCode =
                GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            getInstanceIdToken();
        } else {
            // When Play services is missing or out of date, the resolution dialog is shown.
            // Cancelling it closes the splash screen, and nothing else here moves the flow on.
            GoogleApiAvailability.getInstance().getErrorDialog(
                    this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Only forwards to registerFingerPushToken; the actual token work happens there.
     */
    public void getInstanceIdToken() {


        registerFingerPushToken();
    }


    private void animView() {
        // Everything in the sequence starts one second after the token arrives. Each listener
        // below is attached before the animation that triggers it is started, and the chain begins
        // at the last line of this runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                img_intro_text.setVisibility(View.GONE);
                mImg_blind.setVisibility(View.VISIBLE);

                // intro_in is loaded twice, giving the frame and the woman separate Animation
                // objects. Only mAnimWomanIn carries the listener that advances the chain.
                mAnimIn = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_in);
                mAnimLastIn = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_last_in);
                mAnimWomanIn = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_in);

                mImgFrame.setVisibility(View.VISIBLE);
                mImgFrame.startAnimation(mAnimIn);


                mImgWoman.setVisibility(View.VISIBLE);
                // Each frame animation is wrapped in AnimationDrawableWithCallback and set to
                // one-shot, so it plays once and its finish listener can trigger the next stage.
                AnimationDrawable frameWomanAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_intro_woman);
                mFrameWomanAnimCallback = new AnimationDrawableWithCallback(frameWomanAnim);
                mImgWoman.setImageDrawable(mFrameWomanAnimCallback);
                mFrameWomanAnimCallback.setOneShot(true);

                AnimationDrawable frameManAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_intro_man);
                mFrameManAnimCallback = new AnimationDrawableWithCallback(frameManAnim);
                mImgMan.setImageDrawable(mFrameManAnimCallback);
                mFrameManAnimCallback.setOneShot(true);


                AnimationDrawable frameChildWAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_intro_child_w);
                mFrameChildWAnimCallback = new AnimationDrawableWithCallback(frameChildWAnim);
                mImgChildW.setImageDrawable(mFrameChildWAnimCallback);
                mFrameChildWAnimCallback.setOneShot(true);


                // Stage 8 is the end of the logo fade-in. It raises the counter to 9 before
                // calling moveNextPage, so a repeated end callback cannot open MainActivity twice.
                mAnimLastIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animationTaskCnt == 8) {
                            animationTaskCnt++;
                            moveNextPage();

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Stage 6 is the end of the child frame animation. It fades the child and the
                // frame out, and the listener is then cleared so it cannot fire again.
                mFrameChildWAnimCallback.setAnimationFinishListener(new AnimationDrawableWithCallback.IAnimationFinishListener() {
                    @Override
                    public void onAnimationFinished() {

                        if (animationTaskCnt == 6) {
                            animationTaskCnt++;

                            // One fadeOut instance is started on two views, so its end callback
                            // can arrive more than once. The check for 7 lets only the first one
                            // hide both views and show the logo.
                            Animation fadeOut = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_out);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (animationTaskCnt == 7) {
                                        animationTaskCnt++;
                                        mImgChildW.setVisibility(View.GONE);
                                        mImgFrame.setVisibility(View.GONE);

                                        mIntroLastLogo.setVisibility(View.VISIBLE);
                                        mIntroLastLogo.startAnimation(mAnimLastIn);

                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            mImgChildW.startAnimation(fadeOut);
                            mImgFrame.startAnimation(fadeOut);
                            mFrameChildWAnimCallback.setAnimationFinishListener(null);
                        }
                    }
                });

                mAnimChildWDownUp = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_down_up);
                mImgChildW.setAnimation(mAnimChildWDownUp);
                // Stage 5 is the end of the child's down-up move. It starts the child's frame
                // animation and detaches itself.
                mAnimChildWDownUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animationTaskCnt == 5) {
                            animationTaskCnt++;
                            Log.d(TAG, "intro 여아 애니메이션 실행");
                            mFrameChildWAnimCallback.start();
                            mAnimChildWDownUp.setAnimationListener(null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Stage 4 is the end of the man frame animation. It swaps the man for the child,
                // starts the child's down-up move and draws paths 9 to 12.
                mFrameManAnimCallback.setAnimationFinishListener(new AnimationDrawableWithCallback.IAnimationFinishListener() {
                    @Override
                    public void onAnimationFinished() {
                        if (animationTaskCnt == 4) {
                            animationTaskCnt++;

                            mImgMan.setVisibility(View.GONE);
                            mImgChildW.setVisibility(View.VISIBLE);
                            Log.d(TAG, "intro 여아 아래 위 실행");
                            mAnimChildWDownUp.start();

                            // Paths are drawn in pairs: a white path at once, then 50 ms later a
                            // path in the opaque ARGB color FFED6D36. Both are initialised with
                            // 400L.
                            mPathView9.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView10.init(CUSTOM_COLOR, 400L);

                                }
                            }, 50);


                            mPathView11.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView12.init(CUSTOM_COLOR, 400L);


                                }
                            }, 50);

                            // startAnimation is called on the child view after
                            // mAnimChildWDownUp.start() above. Its listener, attached earlier,
                            // picks up stage 5 when the move ends.
                            mImgChildW.startAnimation(mAnimChildWDownUp);
                        }
                    }
                });

                mAnimManDownUp = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_down_up);
                mImgMan.setAnimation(mAnimManDownUp);
                // Stage 3 is the end of the man's down-up move. It starts the man's frame
                // animation and then removes this listener.
                mAnimManDownUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animationTaskCnt == 3) {
                            animationTaskCnt++;
                            Log.d(TAG, "intro 남자 애니메이션 실행");
                            mFrameManAnimCallback.start();
                            mAnimManDownUp.setAnimationListener(null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


                // Stage 2 is the end of the woman frame animation. It hides the woman, shows the
                // man, starts his down-up move and draws paths 5 to 8, then clears itself.
                mFrameWomanAnimCallback.setAnimationFinishListener(new AnimationDrawableWithCallback.IAnimationFinishListener() {
                    @Override
                    public void onAnimationFinished() {
                        if (animationTaskCnt == 2) {
                            animationTaskCnt++;

                            mImgWoman.setVisibility(View.GONE);
                            mImgMan.setVisibility(View.VISIBLE);

                            Log.d(TAG, "intro 남자 아래 위 실행");
                            mImgMan.startAnimation(mAnimManDownUp);

                            mPathView5.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView6.init(CUSTOM_COLOR, 400L);

                                }
                            }, 50);


                            mPathView7.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView8.init(CUSTOM_COLOR, 400L);


                                }
                            }, 50);


                            mFrameWomanAnimCallback.setAnimationFinishListener(null);
                        }
                    }
                });

                // Stage 0 is the end of the woman's fade-in. It creates her down-up animation,
                // whose own listener handles stage 1 by starting her frame animation. It then
                // draws paths 1 to 4 and detaches itself.
                mAnimWomanIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animationTaskCnt == 0) {
                            animationTaskCnt++;
                            mAnimWomanDownUp = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.intro_down_up);
                            mImgWoman.setAnimation(mAnimWomanDownUp);
                            mAnimWomanDownUp.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (animationTaskCnt == 1) {
                                        animationTaskCnt++;

                                        Log.d(TAG, "intro 여자 애니메이션 실행");
                                        mFrameWomanAnimCallback.start();
                                        mAnimWomanDownUp.setAnimationListener(null);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            Log.d(TAG, "intro 여자 이미지 아래 위 이동 실행");
                            mImgWoman.startAnimation(mAnimWomanDownUp);

                            mPathView1.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView2.init(CUSTOM_COLOR, 400L);

                                }
                            }, 50);


                            mPathView3.init(Color.WHITE, 400L);


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int CUSTOM_COLOR = Color.parseColor("#FFED6D36");
                                    mPathView4.init(CUSTOM_COLOR, 400L);


                                }
                            }, 50);

                            mAnimWomanIn.setAnimationListener(null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                Log.d(TAG, "intro 여자 이미지 나타나기 애니메이션 최초 실행");
                // Starts the whole chain. The counter is still 0 here, so the woman-in listener
                // above is the first to act.
                mImgWoman.startAnimation(mAnimWomanIn);

            }
        }, 1000);
    }


    /**
     * Opens MainActivity after the last animation stage. When AppDB returns no database, this
     * returns early and the intro stays on screen with nothing left to trigger a move.
     */
    private void moveNextPage() {
        SQLiteDatabase db = AppDB.getInstance(this).getDB();
        if (db == null) return;

        // Wait until the database upgrade to version 11 has finished
        while (db.getVersion() != AppDB.DB_VERSION) {
            Thread.yield();
            // The loop keeps going, logging on each pass, until the version that the open database
            // reports equals AppDB.DB_VERSION.
            Log.d(TAG, "데이터베이스 버전 업그레이드 중입니다.");
        }

        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent != null && getIntent.getExtras() != null) {
            intent.putExtras(getIntent);
        }
        // These six extras are always added, after any copied extras. Keys with the same names
        // coming from getIntent are replaced by the current field values.
        intent.putExtra("notice_code", noticeCode);
        intent.putExtra("notice_msg", noticeMessage);
        intent.putExtra("event_code", eventStatus);
        intent.putExtra("event_msg", eventMessage);
        intent.putExtra("popup_code", popupStatus);
        intent.putExtra("notice_popup_url", popupUrl);

        startActivity(intent);
        // finish() removes the splash from the back stack, so Back from MainActivity does not
        // return to the intro.
        finish();
    }

    /**
     * Picks a push token and hands it to onPushToken. A non-empty token from ZXPreferences is used
     * at once. Otherwise Firebase Messaging is asked for one, with a forced Firebase installation
     * token as the fallback.
     */
    private void registerFingerPushToken() {
        String deviceToken = ZXPreferences.getInstance().getDeviceToken();
        if (!TextUtils.isEmpty(deviceToken)) {
            onPushToken(deviceToken);
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        // Both a null result and an unsuccessful task are treated as failure. The
                        // exception thrown here only moves control into the catch block, which
                        // runs the installation token fallback.
                        if (task.getResult() != null && task.isSuccessful()) {
                            String token = task.getResult();
                            Log.d(TAG, "token:" + token);

                            onPushToken(token);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        try {
                            // The installation token is forced to refresh; when that task fails
                            // too, an empty token is passed on so the intro still runs.
                            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(installationTask -> installationTask.addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                                @Override
                                public void onComplete(Task<InstallationTokenResult> task) {
                                    // Here task refers to the installation token task. On success
                                    // its token is passed on, and on failure an empty string is
                                    // passed so that onPushToken still starts the animation.
                                    if (task.isSuccessful()) {
                                        String token = task.getResult().getToken();
                                        Log.d(TAG, "token:" + token);

                                        onPushToken(token);
                                    } else {
                                        onPushToken("");
                                    }
                                }
                            }));
                        } catch (Exception e1) {
                            // Runs only if starting the installation token request throws at once.
                            // The intro still goes ahead with an empty token, and the exception is
                            // reported to Crashlytics.
                            onPushToken("");
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        }
                    }
                }
            });
        }

        // This runs as soon as the token requests have been started, without waiting for them. So
        // FingerPush registration can happen before onPushToken has stored a new token.
        FingerPushUtil.registerPushToken(this, getVersionName());
    }
}
