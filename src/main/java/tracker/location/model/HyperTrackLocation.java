/*
 * Extends the location snapshot with recording metadata: the fix time as a formatted string, the
 * provider name, a battery fraction, and a detected activity with its confidence. The public
 * constructor sets time, provider and battery. Activity and confidence stay unset until
 * updateActivity is called. equals and hashCode add activity, confidence, provider and time to the
 * parent's fields but leave battery out.
 */
package tracker.location.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import app.core.TimeUtil;

/**
 * A recorded location with its provider, activity and battery level.
 */

public class HyperTrackLocation extends ExpandedLocation {

    @SerializedName("recorded_at")
    private String recordedAt;
    @SerializedName("provider")
    private String provider;

    @SerializedName("activity")
    private String activity;

    @SerializedName("activity_confidence")
    private int activityConfidence;

    @SerializedName("battery")
    private double battery;

    /**
     * Kept private, so the only public way to build an instance requires a Location.
     */
    private HyperTrackLocation() {

    }

    /**
     * Reached only through updateActivity. The Integer argument is unboxed into the int field, so
     * passing null would throw.
     */
    private void setActivityConfidence(Integer activityConfidence) {
        this.activityConfidence = activityConfidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The parent check compares position, accuracy, speed, bearing and altitude. Both objects
        // are already known to be of the same class at this point.
        if (!super.equals(o)) {
            return false;
        }

        HyperTrackLocation that = (HyperTrackLocation) o;

        if (activityConfidence != that.activityConfidence) {
            return false;
        }
        if (activity != null ? !activity.equals(that.activity) : that.activity != null) {
            return false;
        }
        if (provider != null ? !provider.equals(that.provider) : that.provider != null) {
            return false;
        }
        return recordedAt != null ? recordedAt.equals(that.recordedAt) : that.recordedAt == null;

    }

    public String getActivity() {
        return activity;
    }

    public double getBattery() {
        return battery;
    }

    @Override
    public int hashCode() {
        // Extends the parent hash in the same order-sensitive way. Battery is excluded here just
        // as it is in equals, which keeps the two consistent.
        int result = super.hashCode();
        result = 31 * result + (activity != null ? activity.hashCode() : 0);
        result = 31 * result + activityConfidence;
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (recordedAt != null ? recordedAt.hashCode() : 0);
        return result;
    }

    public String getProvider() {
        return provider;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * Sets the activity name and its confidence together so both describe the same detection.
     */
    public void updateActivity(String activityName, int activityConfidence) {
        setActivity(activityName);
        setActivityConfidence(activityConfidence);
    }

    @Override
    public String toString() {
        // Provider and battery are not printed.
        return "HyperTrackLocation{" +
                "location=" + getGeoJson() +
                ", locationAccuracy=" + getAccuracy() +
                ", speed=" + getSpeed() +
                ", bearing=" + getBearing() +
                ", altitude=" + getAltitude() +
                ", recordedAt='" + getRecordedAt() + '\'' +
                ", activity=" + activity +
                ", activityConfidence=" + activityConfidence +
                '}';
    }

    public HyperTrackLocation(Location location, String provider, int batteryLevel) {
        // The parent constructor tolerates a null Location, but the next line calls getTime on it,
        // so callers must pass a non-null one.
        super(location);
        this.recordedAt = TimeUtil.formatTimestamp(location.getTime());
        this.provider = provider;
        // Converts a percentage into a fraction, so 85 becomes 0.85. Casting to double before
        // dividing avoids integer division, which would turn 85 into 0.
        this.battery = ((double)batteryLevel)/100;
    }
}
