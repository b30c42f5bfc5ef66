/*
 * Checks under Robolectric that the launcher entry in the merged manifest points at the intro
 * screen. It also checks that this screen gets through create, start and resume without finishing
 * and with its intro image view in place.
 */
package com.fenrorex.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromTheMergedManifestIsCreatedAndSetUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals("com.fenrorex.idphoto.intro.activity.IntroActivity", launch.getComponent().getClassName());

        // The class is loaded from the name in the launch intent, so the test starts whatever the
        // manifest names rather than a class it picks itself.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().findViewById(R.id.img_intro_text));
    }
}
