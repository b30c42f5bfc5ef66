package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.adapter.PC4Adapter;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.picture_select.fragment.PictureSelectImagesFragment;
import com.fenrorex.idphoto.utils.AndroidUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric: what Android and the phone would do around the app.
 * It starts the stub backend and points the app's hosts at it (the setting idphoto.server), gives
 * the phone its cameras and lets it play the app's sounds, starts the activities the app asks for,
 * answers permission requests as a user tapping "allow", lets time pass while background work
 * finishes, and draws screens to PNG files.
 */
public final class Host {
    /** The stub backend, one per run; the app's hosts point at it. */
    public static final StubServer SERVER = startServer();

    private Host() {
    }

    private static StubServer startServer() {
        try {
            StubServer server = StubServer.start(0);
            System.setProperty("idphoto.server", server.host());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process for the app: Robolectric gives each test a new phone, but the app's static
     * fields outlive a test in this JVM (the open database of the last phone, the button lock and
     * its handler, the screens' static hand-offs), so they start empty here, and the database
     * opens on this phone's files.
     */
    public static void newProcess() {
        try {
            if (AppDB.db != null) AppDB.db.close();
            for (Field field : new Field[]{ZXPreferences.class.getDeclaredField("instance"),
                    AppDB.class.getDeclaredField("instance"), AppDB.class.getDeclaredField("db"),
                    BasketDao.class.getDeclaredField("dao")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AndroidUtils.isBtnBlocked = false;
        AndroidUtils.handler = new Handler(Looper.getMainLooper());
        AndroidUtils.basicProgress = null;
        BasketActivity.isPause = false;
        PC2CropActivity.croppedBitmap = null;
        PC3FilterActivity.filteredBitmap = null;
        PC4Adapter.bgBitmap = null;
        PictureSelectImagesFragment.sort = PictureSelectImagesFragment.SORT.TAKEN_DATE;
        AppDB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The phone: a back and a front camera with the usual sensor orientations, and its speaker. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        // Install-time permissions the manifest asks for, granted as a phone grants them.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.VIBRATE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        FileCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        FileCamera.addCameraInfo(1, front);
        registerSounds(app);
        return app;
    }

    /** Each raw WAV resource of the app plays for its own length. */
    private static void registerSounds(Application app) {
        try {
            for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                int id = field.getInt(null);
                try (InputStream in = app.getResources().openRawResource(id)) {
                    byte[] header = new byte[44];
                    if (in.read(header) < 44 || header[8] != 'W' || header[9] != 'A') continue;
                    int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
                    int size = (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (header[43] & 0xff) << 24;
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                            new ShadowMediaPlayer.MediaInfo((int) (size * 1000L / byteRate), 0));
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity named by the merged manifest, as the home screen would. */
    public static Activity launch() {
        Application app = device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /**
     * The app's start as its user makes it: the launcher, "allow" on the phone-state request, the
     * intro, then the home screen once it shows the photo types from the stub server.
     */
    public static Activity home() {
        Activity intro = launch();
        allowPermissions(intro);
        if (!waitFor(intro::isFinishing, 60_000)) throw new IllegalStateException("the intro did not end");
        Activity main = follow(intro);
        RecyclerView types = main.findViewById(com.fenrorex.idphoto.R.id.rv_main_type);
        if (!waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0, 30_000)) {
            throw new IllegalStateException("the home screen shows no photo types");
        }
        return main;
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity that the given one started, or returns null if it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** The user taps "allow" on the permission request the activity made last. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Lets the main thread's time pass in steps, while background threads run in real time. */
    public static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            pause(5);
        }
    }

    /** Runs the main thread until the condition holds, for at most the given real time. */
    public static boolean waitFor(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            pause(20);
        }
        return condition.getAsBoolean();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lays out and draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
