// Stand-in for Play services' ActivityRecognition (play-services-location). Activity recognition
// needs the Play services app, which these machines lack; the client handed out here judges the
// activity from the speed of the fixes Android's LocationManager reports.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to activity recognition. */
public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
