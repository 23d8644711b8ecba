/*
 * Request body pairing a user id with a name string, both set by the constructor and replaceable
 * through setters.
 */
package tracker.tech.library.network.models;

public class RequestSetName {

    private String UserId;
    private String Name;

    public RequestSetName(String UserId, String Name) {
        this.UserId = UserId;
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public String getUserId() {
        return UserId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
