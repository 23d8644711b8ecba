// Stand-in for Play services' ActivityRecognitionResult (play-services-location): the result the
// ActivityRecognitionClient stand-in puts into the intent it sends.
package com.google.android.gms.location;

import android.content.Intent;

/** The detected activity delivered by an activity-updates PendingIntent. */
public class ActivityRecognitionResult {
    private static final String EXTRA_TYPE = "com.google.android.gms.location.ActivityRecognitionResult.type";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.ActivityRecognitionResult.confidence";

    private final DetectedActivity activity;

    public ActivityRecognitionResult(DetectedActivity activity) {
        this.activity = activity;
    }

    Intent toIntent() {
        return new Intent()
                .putExtra(EXTRA_TYPE, activity.getType())
                .putExtra(EXTRA_CONFIDENCE, activity.getConfidence());
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    /** The result the intent carries, or null when it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new ActivityRecognitionResult(
                new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                        intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return activity;
    }
}
