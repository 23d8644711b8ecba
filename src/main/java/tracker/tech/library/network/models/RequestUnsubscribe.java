/*
 * Pairs a string user id with the int id of the user to unsubscribe from; both come from the
 * constructor and can be replaced through setters.
 */
package tracker.tech.library.network.models;

public class RequestUnsubscribe {
    private String UserId;
    /**
     * A primitive int, so it always has a value and cannot be null.
     */
    private int UnsubscribeUserId;

    public RequestUnsubscribe(String userId, int unsubscribeUserId) {
        UserId = userId;
        UnsubscribeUserId = unsubscribeUserId;
    }

    public int getUnsubscribeUserId() {
        return UnsubscribeUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUnsubscribeUserId(int unsubscribeUserId) {
        UnsubscribeUserId = unsubscribeUserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
