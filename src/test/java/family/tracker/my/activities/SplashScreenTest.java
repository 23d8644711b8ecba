package family.tracker.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppPreferences;
import family.tracker.my.activities.main.MainActivity;
import family.tracker.my.activities.onboarding.RegistrationViewPager;
import standin.ApiServerRule;

/**
 * The app's start (README "Start the app"): the launcher's activity, run as a launcher starts it,
 * against the API stand-in; prints what the screen it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the MAIN/LAUNCHER activity the package manager names and returns where it goes on. */
    private Activity launch(String run) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity splash = Screens.open(main);
        ApiServerRule.await(splash::isFinishing);
        Activity first = Screens.open(Screens.nextStarted());
        System.out.println("Start (" + run + "): " + Screens.describe(first));
        return first;
    }

    @Test
    public void launcherOpensOnboardingOnFirstRunThenMainScreen() {
        assertEquals(RegistrationViewPager.class, launch("first run").getClass());

        AppPreferences.getInstance(app).setShowOnboarding(false); // what onboarding's last page does
        assertEquals(MainActivity.class, launch("onboarding done").getClass());
        // The main screen's own openSplashScreen starts no second splash.
        for (Intent next = Screens.nextStarted(); next != null; next = Screens.nextStarted()) {
            assertNotEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        }
    }
}
