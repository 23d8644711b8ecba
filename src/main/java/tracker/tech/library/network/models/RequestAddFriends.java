/*
 * Request body pairing a user id with a list of phone strings, storing the given list reference as
 * is.
 */
package tracker.tech.library.network.models;

import java.util.List;

public class RequestAddFriends {

    String UserId;
    List<String> Phones;

    public RequestAddFriends(String UserId, List<String> Phones) {
        this.UserId = UserId;
        this.Phones = Phones;
    }
}
