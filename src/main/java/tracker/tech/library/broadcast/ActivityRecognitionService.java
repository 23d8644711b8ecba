/*
 * Turns an activity-recognition broadcast into a name and a confidence for the GeofenceManager.
 * onReceive ignores intents without a result and takes the most probable activity. It maps the
 * activity's numeric type to a fixed lowercase name, then passes that name on with the confidence,
 * a value from 0 to 100.
 */
package tracker.tech.library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import app.location.ServiceLocator;

/**
 * Receives the detected activity and hands it to the GeofenceManager, which keeps it with the
 * recorded locations.
 */
public class ActivityRecognitionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a recognition result return before ServiceLocator is touched.
        if (!ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        ServiceLocator.getInstance().components.getGeofenceManager()
                .onActivityChanged(getActivityName(activity.getType()), activity.getConfidence());
    }

    private static String getActivityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
            default:
                // Any other type, such as DetectedActivity.UNKNOWN, becomes "unknown".
                return "unknown";
        }
    }
}
