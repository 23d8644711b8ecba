/*
 * Request body pairing a UserId with a DstUserId, both strings. Each is set in the constructor and
 * exposed through getters and setters, and the class has no serialization annotations.
 */
package tracker.tech.library.network.models;

public class RequestPopularPlaces {

    private String UserId;

    private String DstUserId;

    public RequestPopularPlaces(String UserId, String DstUserId) {
        this.UserId = UserId;
        this.DstUserId = DstUserId;
    }

    public String getDstUserId() {
        return DstUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setDstUserId(String DstUserId) {
        this.DstUserId = DstUserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}
