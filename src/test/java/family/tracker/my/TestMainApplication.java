package family.tracker.my;

import com.cloudinary.android.MediaManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric builds the application for each test from this class when it exists (the "Test"
 * name prefix), so every test runs MainApplication.onCreate. A device runs onCreate once per
 * process; the tests run it once per test in one process, so the process-wide Cloudinary set-up
 * (MediaManager.init throws when called twice) is cleared first, as a new process would have it.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        // Background tracking's process-wide parts (they hold the application of their first use).
        ReflectionHelpers.setStaticField(tracker.tech.library.service.ServiceTest.class, "tracker", null);
        ReflectionHelpers.setStaticField(app.location.ServiceLocator.class, "instance", null);
        ReflectionHelpers.setStaticField(storage.EventStoreImpl.class, "instance", null);
        // The local broadcast bus (it holds the first test's application and every earlier receiver).
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }
}
