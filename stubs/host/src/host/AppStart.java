package host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app started the way its users start it, against the stub
 * backend. Each screen reached is named and drawn to target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Activity intro = Host.launch();
        show(intro, "1-intro");
        Host.allowPermissions(intro);
        Host.waitFor(intro::isFinishing, 60_000);
        Activity main = Host.follow(intro);
        assertTrue("the intro did not reach the home screen", main != null);
        Host.waitFor(() -> false, 8_000);
        show(main, "2-main");
    }

    private static void show(Activity activity, String name) {
        System.out.println("screen " + name + ": " + activity.getClass().getName() + " -> " + Host.screenshot(activity, name));
    }
}
