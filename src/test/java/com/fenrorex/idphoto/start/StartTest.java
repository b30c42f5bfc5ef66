/*
 * Runs the app's start-up against the stub server and checks what it stores and shows. The first
 * test goes through the intro to home and checks addresses, keys, eight types with their guide
 * images, and the camera a type opens. The other tests switch the shared stub server to
 * maintenance or down, make FCM unreachable, or deny the phone permission. They check that home
 * then shows no types and a dialog, or that the intro stays on screen and asks again.
 * serverBackToNormal resets these switches after each test, because Host.SERVER and
 * FcmRegistration.unreachable are static and would otherwise carry into the next test.
 */
package com.fenrorex.idphoto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.FcmRegistration;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void serverBackToNormal() {
        Host.SERVER.setMaintenance(null);
        Host.SERVER.setDown(false);
        FcmRegistration.unreachable = false;
    }

    @Test
    public void startReachesHomeWithTheServersTypesAndSettings() {
        Activity main = Host.home();
        RecyclerView types = main.findViewById(R.id.rv_main_type);
        // The stub server serves eight types; the price map below must hold the same eight.
        assertEquals(8, types.getAdapter().getItemCount());

        String base = Host.SERVER.baseUrl();
        assertTrue(PrefUtil.getPrefData(main, AppData.DATA_TEMPLATE_URL, "").startsWith(base));
        assertTrue(PrefUtil.getPrefData(main, AppData.DATA_UPLOAD_INFO_URL, "").startsWith(base));
        assertTrue(PrefUtil.getPrefData(main, AppData.data_watermark_imgurl, "").startsWith(base));
        // The removal key must be stored exactly as the server sent it.
        assertEquals(Host.SERVER.removeApiKey(), PrefUtil.getPrefData(main, AppData.data_remove_api_key, ""));
        assertTrue(PrefUtil.getPrefDataJson(main, AppData.data_gallery_image).contains("400"));
        assertNotNull(ZXPreferences.getInstance().getPassPointUrlObj(main));
        assertFalse(PrefUtil.getPrefData(main, "DEVICE_TOKEN", "").isEmpty());

        ResponsePriceMap priceMap = PrefUtil.getPriceMap(main);
        assertEquals(8, priceMap.data.idphoto.length);
        for (ResponsePriceMap.IdPhoto type : priceMap.data.idphoto) {
            // Each type's guide bitmap is stored under its type parsed as an int; a type that is
            // not numeric would throw NumberFormatException here.
            assertNotNull("guide of type " + type.type, PrefUtil.getPriceBg_Bitmap(main, Integer.parseInt(type.type)));
        }
        // Which background comes first depends on the map's iteration order; any one of them is
        // enough, since every removal address must point at the stub server.
        String firstBackground = priceMap.getImageMap().keySet().iterator().next();
        assertTrue(PrefUtil.getRemoveBgUrl(main, firstBackground).startsWith(base));

        // A type opens the camera for that type, as the page's movement: link does.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals("com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity", camera.getComponent().getClassName());
        assertEquals(priceMap.data.idphoto[2].type, PrefUtil.getPrefData(main, "type", ""));
    }

    @Test
    public void updateCheckErrorShowsTheServersMessage() {
        Host.SERVER.setMaintenance("점검 중입니다");
        Host.device();
        // MainActivity is started directly, skipping the intro, once Host.device() has prepared
        // the device; the maintenance answer arrives asynchronously, hence the wait for a dialog.
        Activity main = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20_000));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.tv_body)).getText().toString().contains("점검 중입니다"));
        // When the update check fails, the type list is never filled.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_main_type)).getAdapter().getItemCount());
    }

    @Test
    public void serverDownLeavesHomeWithoutTypesAndNoCrash() {
        Host.SERVER.setDown(true);
        Host.device();
        Activity main = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        // The request is logged even while the server is down; the two-second idle then lets the
        // failure reach the screen before anything is checked.
        assertTrue(Host.waitFor(() -> !Host.SERVER.requestLog().isEmpty(), 20_000));
        Host.idle(2_000);
        assertFalse(main.isFinishing());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_main_type)).getAdapter().getItemCount());
        Dialog popup = ShadowDialog.getLatestDialog();
        // Home must show exactly the app's network error text, not a message from the server.
        assertEquals(main.getString(R.string.text_network_error), ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());
    }

    /** A first start where no push token can be had, e.g. without network: the intro still goes on. */
    @Test
    public void startWithoutAnyPushTokenStillReachesHome() {
        Host.newProcess();                                        // no token kept from an earlier start
        // Stays set until serverBackToNormal clears it.
        FcmRegistration.unreachable = true;
        assertTrue(Host.home() instanceof MainActivity);
    }

    @Test
    public void deniedPhonePermissionKeepsTheIntroAndAsksAgain() {
        Activity intro = Host.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // 123 is the request code the intro uses, and the answer below must go back under the same
        // code.
        assertEquals(123, request.requestCode);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Five idle seconds give any delayed move to the home screen time to happen.
        Host.idle(5_000);
        assertFalse(intro.isFinishing());
        for (Intent started; (started = shadowOf(intro).getNextStartedActivity()) != null; ) {
            // Only implicit intents may appear here, such as a new permission request; an explicit
            // screen would have a component.
            assertNull(started.getComponent());   // only the permission request, never the home screen
        }
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
