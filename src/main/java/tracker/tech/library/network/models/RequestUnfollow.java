/*
 * Pairs the acting user's string id with the int id of the user to unfollow; both are set in the
 * constructor and can be replaced by setters.
 */
package tracker.tech.library.network.models;

public class RequestUnfollow {
    private String UserId;
    /**
     * A primitive int, so unlike UserId it can never be null.
     */
    private int UnfollowUserId;

    public RequestUnfollow(String userId, int unfollowUserId) {
        UserId = userId;
        UnfollowUserId = unfollowUserId;
    }

    public int getUnfollowUserId() {
        return UnfollowUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUnfollowUserId(int unfollowUserId) {
        UnfollowUserId = unfollowUserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
