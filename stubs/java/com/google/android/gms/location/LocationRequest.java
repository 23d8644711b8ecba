// Stand-in for Play services' LocationRequest (play-services-location). Fused location needs the
// Play services app, which these machines lack; this stand-in only carries the request's settings
// for the FusedLocationProviderClient stand-in, which hands on to Android's LocationManager.
package com.google.android.gms.location;

/** How often, how precisely and for how long location updates are wanted. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long expirationDuration = Long.MAX_VALUE;
    private int numUpdates = Integer.MAX_VALUE;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Longest time updates may be held back to be delivered together. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    /** The request ends this long after it is made. */
    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    /** The request ends after this many updates. */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /** Metres the device must move between updates. */
    public LocationRequest setSmallestDisplacement(float metres) {
        this.smallestDisplacement = metres;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
