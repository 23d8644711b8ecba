// Stand-in for the listener interface of Xiaomi's GetApps install-referrer library
// (com.miui.referrer:homereferrer), which no registry these machines reach serves. The AppsFlyer SDK
// ships a class implementing it; Android loads that class lazily, the JVM under Robolectric needs
// the interface to load it. Only the interface: the library's client class stays absent, so
// AppsFlyer's own check for that client finds none and skips the Xiaomi referrer, as on a device
// without Xiaomi's store.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
