/*
 * Robolectric tests that drive the camera screen for a photo type and follow the screens it opens.
 * Tests dismiss its tip dialogs, take pictures through a camera fed from the JPEG file that
 * photograph names in a system property, and check what the screen stores. One test covers a
 * denied camera permission; another checks that PC1's timer thread ends. The property and the
 * MediaPlayer create listener are static and shared, so noCameraPicture clears both after every
 * test. Several checks read static activity fields (mCamera, croppedBitmap), which the next screen
 * or test overwrites.
 */
package com.fenrorex.idphoto.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC0PictureSelectActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC1DistortionActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.crop.CustomFrameLayout;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.dialog.CameraSettingPopupDialog;
import com.fenrorex.idphoto.dialog.TipPassPortDialog;
import com.fenrorex.idphoto.dialog.TipTakePicBottomDialog;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.view.CheckableImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import host.FileCamera;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. It is used to backdate the
     * passport tip's "not today" mark.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Runs after each test so the next test neither photographs the previous picture nor adds
     * players to a list it no longer checks.
     */
    @After
    public void noCameraPicture() {
        System.clearProperty("idphoto.camera.picture");
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void passportFrontCameraWithA3SecondTimerReachesPc3WithACropOfThePicture() throws Exception {
        photograph(Flow.picture(600, 800));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on, so the shutter sounds can
        // be counted and their sources compared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

        CameraStartActivity camera = (CameraStartActivity) Flow.camera(Flow.PASSPORT);
        // A passport opening stacks two tips: the passport tip on top, then the general bottom
        // tip.
        assertTrue(Flow.close() instanceof TipPassPortDialog);
        assertTrue(Flow.close() instanceof TipTakePicBottomDialog);
        // Camera id 1 is the front camera here; the pet test below sees 0 for the back camera.
        assertEquals(1, camera.mCameraID);
        ImageView guide = camera.findViewById(R.id.iv_bg);
        // The guide drawable's aspect must be 350 / 450 ≈ 0.778, within 0.01.
        assertEquals(350.0 / 450, (double) guide.getDrawable().getIntrinsicWidth() / guide.getDrawable().getIntrinsicHeight(), 0.01);
        camera.findViewById(R.id.btn_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // cb_3 picks the 3-second timer; tapping layout_out closes the dialog, and the timer test
        // below shows this also saves the choice.
        settings.findViewById(R.id.cb_3).performClick();
        settings.findViewById(R.id.layout_out).performClick();

        TextView count = camera.findViewById(R.id.tv_count);
        List<String> shown = new ArrayList<>();
        camera.findViewById(R.id.btn_shutter).performClick();
        // Polls until PC0 has started, for at most 60 seconds, and on each poll records any new
        // text of the visible countdown view. The first recorded value shows where the countdown
        // begins.
        assertTrue(Host.waitFor(() -> {
            if (count.getVisibility() == View.VISIBLE && !shown.contains(count.getText().toString())) shown.add(count.getText().toString());
            return Flow.started(camera, PC0PictureSelectActivity.class);
        }, 60_000));
        assertEquals("3", shown.get(0));
        // Three players must have been created, each playing raw capture_sound_3 through the URI
        // that sound() builds.
        assertEquals(3, sounds.size());
        for (ShadowMediaPlayer sound : sounds) assertEquals(sound(camera, R.raw.capture_sound_3), sound.getDataSource());
        // Each file named in Commons.FILENAMES must hold a full 600 x 800 shot with the test
        // picture's own pixels.
        for (String name : Commons.FILENAMES) {
            Bitmap shot = Commons.loadImageInternalStorage_Bitmap(camera, name);
            assertEquals(600, shot.getWidth());
            assertEquals(800, shot.getHeight());
            assertTrue(Flow.isOurs(shot));
        }

        // The phone pauses the camera screen that PC0 covers.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(camera);
        // Moves to the activity the camera started.
        Activity pc0 = Host.follow(camera);
        // Lets PC0 settle before its next button is clicked.
        Host.idle(300);
        pc0.findViewById(R.id.btn_next).performClick();
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Flow.next(pc0, PC1DistortionActivity.class);
        // PC1 fills imgBitmap some time after it starts, so the test waits up to 10 seconds for it
        // before going on.
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null, 10_000));
        pc1.findViewById(R.id.btn_next).performClick();
        Activity pc2 = Flow.next(pc1, PC2CropActivity.class);
        CustomFrameLayout frame = pc2.findViewById(R.id.custom_frame_layout);
        // PC2 can only crop once its frame has cropData; the idle afterwards lets the frame lay
        // out.
        assertTrue(Host.waitFor(() -> frame.cropData != null, 10_000));
        Host.idle(600);
        pc2.findViewById(R.id.btn_next).performClick();
        Flow.next(pc2, PC3FilterActivity.class);

        // The guide's shape (350:450), the part of the picture the guide covered on the preview.
        Bitmap crop = PC2CropActivity.croppedBitmap;
        assertEquals(350.0 / 450, (double) crop.getWidth() / crop.getHeight(), 0.01);
        // The width must lie strictly between 400 and 560 of the picture's 600: the crop is
        // neither the whole picture nor a sliver.
        assertTrue(crop.getWidth() < 560 && crop.getWidth() > 400);
        assertTrue(Flow.isOurs(crop));
    }

    @Test
    public void petTakesOneShotWithTheBackCameraToPc1() throws Exception {
        photograph(Flow.picture(600, 800));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

        CameraStartActivity camera = (CameraStartActivity) Flow.camera(Flow.PET);
        // A pet opening shows only the general tip, and its help pager has three pages.
        TipTakePicBottomDialog tip = (TipTakePicBottomDialog) Flow.close();
        assertEquals(3, ((ViewPager) tip.findViewById(R.id.view_pager_help)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.iv_bg).getVisibility());
        // The back camera (id 0) is used, and the guide stays invisible.
        assertEquals(0, camera.mCameraID);
        // Reads the FileCamera shadow of the static camera to check that its preview runs at
        // display orientation 90.
        FileCamera back = Shadow.extract(CameraStartActivity.mCamera);
        assertTrue(back.isPreviewing());
        assertEquals(90, back.getDisplayOrientation());

        // For pets the shutter goes straight to PC1, skipping PC0, and plays no sound.
        camera.findViewById(R.id.btn_shutter).performClick();
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Flow.next(camera, PC1DistortionActivity.class);
        assertTrue(sounds.isEmpty());
        // The source preference records the back camera, and a single shot is stored under
        // selectImageFileName.
        assertEquals(IDPhotoUtils.DATA_CAMERA_BACK, PrefUtil.getPrefData(camera, AppData.DATA_IS_GALLERY, ""));
        Bitmap shot = Commons.loadImageInternalStorage_Bitmap(camera, Commons.selectImageFileName);
        assertEquals(600, shot.getWidth());
        assertEquals(800, shot.getHeight());
        assertTrue(Flow.isOurs(shot));
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null, 10_000));
        assertTrue(Flow.isOurs(pc1.imgBitmap));
    }

    @Test
    public void notTodayHidesThePassportTipForADay() {
        CameraStartActivity camera = (CameraStartActivity) Flow.camera(Flow.PASSPORT);
        Dialog passport = ShadowDialog.getLatestDialog();
        // Chooses "not today" on the passport tip; the two closes that follow dismiss both
        // dialogs.
        passport.findViewById(R.id.btn_no_today).performClick();
        Flow.close();
        Flow.close();

        // Opened again the same day: the general tip only.
        Activity again = Host.start(new Intent(camera, CameraStartActivity.class));
        Host.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipTakePicBottomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A day and a minute later, the passport tip is back and the mark is cleared.
        String mark = "data_popup_no_today_passport_tip3";
        // Backdates the mark to 86,460,000 ms ago, a minute past one day.
        PrefUtil.setPrefData(again, mark, System.currentTimeMillis() - DAY - 60_000);
        Host.start(new Intent(camera, CameraStartActivity.class));
        Host.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipPassPortDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once the passport tip shows again, the mark is reset to -1.
        assertEquals(-1L, PrefUtil.getPrefData(again, mark, 0L));
    }

    @Test
    public void timerSoundAndCameraSideAreSavedAndReadBack() {
        // A certificate opening shows one tip only, so a single close clears it.
        CameraStartActivity camera = (CameraStartActivity) Flow.camera(Flow.CERTIFICATE);
        Flow.close();
        CameraSettingPopupDialog settings = settings(camera);
        // Choosing off sets timerSec to 1 and unchecks sound.
        settings.findViewById(R.id.cb_off).performClick();
        assertEquals(1, settings.timerSec);
        assertFalse(settings.ib_sound.isChecked());
        settings.findViewById(R.id.cb_10).performClick();
        settings.findViewById(R.id.layout_out).performClick();
        // The 10-second choice is saved under DATA_CHECK_CAMERA_SETTING_TIMER when the dialog
        // closes.
        assertEquals(10, PrefUtil.getPrefData(camera, "DATA_CHECK_CAMERA_SETTING_TIMER", 0));

        // Turning to the back camera releases the front one when its preview surface goes, and
        // the back camera has no timer or sound to set.
        FileCamera front = Shadow.extract(CameraStartActivity.mCamera);
        // The idle gives the preview surface time to go, releasing the front camera and opening
        // the back one.
        camera.findViewById(R.id.btn_camera_rotate).performClick();
        Host.idle(600);
        assertTrue(front.isReleased());
        FileCamera back = Shadow.extract(CameraStartActivity.mCamera);
        assertNotSame(front, back);
        assertTrue(back.isPreviewing());
        // The default of 1 passed here means the 0 read back proves the screen wrote the back
        // side.
        assertEquals(0, PrefUtil.getPrefData(camera, AppData.DATA_CAMERA_FRONT, 1));
        settings = settings(camera);
        // With the back camera, the settings dialog disables the timer choice and the sound
        // switch.
        assertFalse(settings.findViewById(R.id.cb_3).isEnabled());
        assertFalse(((Switch) settings.findViewById(R.id.ib_sound)).isEnabled());

        // The next camera screen opens the back camera and reads the timer back.
        CameraStartActivity next = (CameraStartActivity) Host.start(new Intent(camera, CameraStartActivity.class));
        Host.idle(500);
        assertEquals(0, next.mCameraID);
        // Turns back to the front camera so the timer and sound settings are active again. The 10
        // seconds and the sound left off must be read back from the preferences.
        next.findViewById(R.id.btn_camera_rotate).performClick();
        Host.idle(600);
        settings = settings(next);
        assertEquals(10, settings.timerSec);
        assertTrue(((CheckableImageView) settings.findViewById(R.id.ca_cb_10)).isChecked());
        assertFalse(settings.ib_sound.isChecked());
    }

    @Test
    public void deniedCameraAsksToOpenTheSettingsAndClosesWithoutIt() {
        // Opens the screen and answers its permission request by hand instead of letting it be
        // granted.
        Activity camera = Flow.open(Flow.CERTIFICATE);
        // The last permission request the activity made, whose code and permission list are
        // answered below.
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // Grants storage at the application level so that only the camera denial decides the
        // outcome.
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Builds results parallel to the requested list: only CAMERA is denied, every other
        // permission is granted.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean isCamera = request.requestedPermissions[i].equals(Manifest.permission.CAMERA);
            results[i] = isCamera ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Delivers the results straight to the activity's callback, as the system would.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.app_need_permission_camera), ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());

        // OK opens the app-details settings for a result. Returning from there cancelled, with the
        // camera still denied, finishes the activity.
        popup.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(camera).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aClosedCorrectionScreenEndsTheTimerThatPulsesItsTitle() {
        // Starts from a fresh process and supplies the selected picture and the passport type
        // ("3") that PC1 reads.
        Host.newProcess();
        Context app = Host.device();
        Commons.saveImageInternalStorage(app, Commons.selectImageFileName, Commons.bitmapToByteArrayJPG(Flow.picture(600, 800)));
        PrefUtil.setPrefData(app, "type", "3");
        // Snapshot of the live threads, so only threads that PC1 starts are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // setup() takes PC1 through create, start and resume.
        ActivityController<PC1DistortionActivity> pc1 = Robolectric.buildActivity(PC1DistortionActivity.class,
                new Intent(app, PC1DistortionActivity.class).putExtra("type", "3")).setup();
        // java.util.Timer names its threads "Timer-N"; exactly one new one must appear.
        Set<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toSet());
        assertEquals(1, timers.size());

        // Destroying PC1 must end that thread within 5 seconds.
        pc1.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> timers.stream().noneMatch(Thread::isAlive), 5_000));
    }

    /**
     * Opens the settings dialog and waits 600 ms before taking the latest dialog as it.
     */
    private static CameraSettingPopupDialog settings(Activity camera) {
        camera.findViewById(R.id.btn_setting).performClick();
        Host.idle(600);
        return (CameraSettingPopupDialog) ShadowDialog.getLatestDialog();
    }

    /** Points the host's camera at a picture of our own. */
    private static void photograph(Bitmap picture) throws Exception {
        // Writes the picture as a JPEG into a new temporary directory; noCameraPicture clears the
        // property that names it.
        File file = Flow.jpeg(picture, new File(Files.createTempDirectory("camera").toFile(), "picture.jpg"));
        System.setProperty("idphoto.camera.picture", file.getPath());
    }

    private static DataSource sound(Activity activity, int raw) {
        return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + raw);
    }
}
