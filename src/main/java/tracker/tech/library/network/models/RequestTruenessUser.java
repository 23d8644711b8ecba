package tracker.tech.library.network.models;

public class RequestTruenessUser {
    private String DeviceId;

    public RequestTruenessUser(String deviceId) {
        DeviceId = deviceId;
    }

    /**
     * Both accessors read and write DeviceId, whatever their names say.
     */
    public String getUserId() {
        return DeviceId;
    }

    public void setUserId(String userId) {
        DeviceId = userId;
    }
}
