/*
 * Request body naming a user by string id and a place by an int PlaceId, with plain getters and
 * setters. Place stores its own id as a long, so the value must fit in an int here.
 */
package tracker.tech.library.network.models;

public class RequestDeletePlace {
    private String UserId;
    private int PlaceId;

    public RequestDeletePlace(String UserId, int PlaceId) {
        this.UserId = UserId;
        this.PlaceId = PlaceId;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setPlaceId(int placeId) {
        PlaceId = placeId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
