package app.core;

import trip.TripStop;

/**
 * Accessors for stored account, connection and tracking settings.
 */
public interface Preferences {

    void setPollingInterval(int pollingInterval);

    ae.i_2 getAccount();

    String getToken();

    void setLocation(TripStop user_location);

    int getStatus();

    void setTrackingEnabled(boolean enabled);

    int getMode();

    /**
     * Host and port are set together, but only the host can be read back here.
     */
    void setHostAndPort(String host, int port);

    String getHost();

    void setToken(String token);

    String getEmail();

    /**
     * Boxed Long, so the result may be null.
     */
    Long getUserId();

    void setEmail(String email);

    String getDisplayName();

    void setDisplayName(String name);

    void setAccount(ae.i_2 jsonObject);

    TripStop getLocation();


    void setNotificationsEnabled(boolean complete);
}
