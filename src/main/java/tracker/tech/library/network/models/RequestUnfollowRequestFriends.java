/*
 * Holds a user id and a phone, both set once by the constructor; the fields are package-private
 * and have no accessors.
 */
package tracker.tech.library.network.models;

public class RequestUnfollowRequestFriends {
    String UserId;
    String Phone;

    public RequestUnfollowRequestFriends(String userId, String phone) {
        UserId = userId;
        Phone = phone;
    }
}
