/*
 * Request body holding only a user id string, which is set by the constructor and can be replaced
 * through setUserId.
 */
package tracker.tech.library.network.models;

public class RequestEmergencySignal {

    private String UserId;

    public RequestEmergencySignal(String id) {
        UserId = id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

}
