/*
 * Holds a string user id, an int target user id and a phone string, all stored exactly as given,
 * with no validation or formatting.
 */
package tracker.tech.library.network.models;

public class RequestUnfollowRequest {
    private String UserId;
    private int UnfollowUserId;
    /**
     * Kept as a plain string, and nothing in this class checks its format.
     */
    private String Phone;

    public RequestUnfollowRequest(String userId, int unfollowUserId, String phone) {
        UserId = userId;
        UnfollowUserId = unfollowUserId;
        Phone = phone;
    }

    public int getUnfollowUserId() {
        return UnfollowUserId;
    }

    public String getPhone() {
        return Phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUnfollowUserId(int unfollowUserId) {
        UnfollowUserId = unfollowUserId;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
