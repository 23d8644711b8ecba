package tracker.tech.library.network.models;

public class RequestUnfollowRequest {
    private String UserId;
    private int UnfollowUserId;
    private String Phone;

    public RequestUnfollowRequest(String userId, int unfollowUserId, String phone) {
        UserId = userId;
        UnfollowUserId = unfollowUserId;
        Phone = phone;
    }

    public int getUnfollowUserId() {
        return UnfollowUserId;
    }

    /**
     * getUnsubscribeUserId and setUnsubscribeUserId read and write Phone, the third constructor
     * argument. They do not touch a user id field.
     */
    public String getUnsubscribeUserId() {
        return Phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUnfollowUserId(int unfollowUserId) {
        UnfollowUserId = unfollowUserId;
    }

    public void setUnsubscribeUserId(String phone) {
        Phone = phone;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
