/*
 * Declares the settings an implementation must read and write: server host and port, token, email,
 * display name and user id, tracking mode and status, polling and sample rates, the stored account
 * and location, and moving and stop start times. Host and port are set together, but only the host
 * can be read back.
 */
package app.core;

import model.TrackedLocation;
import trip.TripStop;

public interface Preferences {

    void setPollingInterval(int pollingInterval);

    TrackedLocation getAccount();

    String getToken();

    void setLocation(TripStop location);

    int getStatus();

    void setTrackingEnabled(boolean enabled);

    int getMode();

    void setHostAndPort(String host, int port);

    String getHost();

    void setToken(String token);

    String getEmail();

    Long getUserId();

    void setEmail(String email);

    String getDisplayName();

    void setDisplayName(String name);

    void setAccount(TrackedLocation account);

    TripStop getLocation();


    void setNotificationsEnabled(boolean enabled);

    void setMode(int mode);

    int getSampleRate();

    void setMovingStartTime(String time);

    void setStopStartTime(String time);
}
