/*
 * Request body holding a string user id and an int friend id as package-private fields with no
 * accessors.
 */
package tracker.tech.library.network.models;

public class RequestDeleteFriend {

    String UserId;
    int FriendId;

    public RequestDeleteFriend(String UserId, int FriendId) {
        this.UserId = UserId;
        this.FriendId = FriendId;
    }
}
