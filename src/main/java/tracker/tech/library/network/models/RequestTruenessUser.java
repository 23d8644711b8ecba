/*
 * Wraps a single device id string as a request object, stored unchecked by both the constructor
 * and the setter.
 */
package tracker.tech.library.network.models;

public class RequestTruenessUser {
    private String DeviceId;

    public RequestTruenessUser(String deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }
}
