// Stand-in for Play services' ActivityRecognitionResult (play-services-location): the result the
// ActivityRecognitionClient stand-in puts into the intent it sends.
package com.google.android.gms.location;

import android.content.Intent;

/** The detected activity delivered by an activity-updates PendingIntent. */
public class ActivityRecognitionResult {
    private static final String EXTRA_TYPE = "com.google.android.gms.location.ActivityRecognitionResult.type";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.ActivityRecognitionResult.confidence";
    private static final String EXTRA_TIME = "com.google.android.gms.location.ActivityRecognitionResult.time";

    private final DetectedActivity activity;
    private final long time;

    public ActivityRecognitionResult(DetectedActivity activity, long time) {
        this.activity = activity;
        this.time = time;
    }

    Intent toIntent() {
        return new Intent()
                .putExtra(EXTRA_TYPE, activity.getType())
                .putExtra(EXTRA_CONFIDENCE, activity.getConfidence())
                .putExtra(EXTRA_TIME, time);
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
                        intent.getIntExtra(EXTRA_CONFIDENCE, 0)),
                intent.getLongExtra(EXTRA_TIME, 0L));
    }

    public DetectedActivity getMostProbableActivity() {
        return activity;
    }

    /** Milliseconds since the epoch when the activity was detected. */
    public long getTime() {
        return time;
    }
}
