/*
 * Describes a circular area by centre coordinates, radius and name, owned by a user id and tagged
 * with a TypePlace. One constructor derives a place from a PopularPlace with a fixed radius of
 * 100, and the other takes every value explicitly. Both set type to PopularPlace, so
 * TypePlace.Place can only be set through setType.
 */
package tracker.tech.library.network.models;

public class Place {
    private long PlaceId;
    private long UserId;
    private double Latitude;
    private double Longitude;
    private double Radius;
    private String Name;
    private TypePlace type;

    /**
     * PlaceId is left at 0 here. Integer.parseInt throws NumberFormatException for a null or
     * non-numeric id: "42" gives 42 but "u42" throws. Ids beyond the int range also throw, even
     * though UserId is a long.
     */
    public Place(String id, PopularPlace place, String name) {
        this.UserId = Integer.parseInt(id);
        Latitude = place.getLatitude();
        Longitude = place.getLongitude();
        Radius = 100;
        Name = name;
        type = TypePlace.PopularPlace;
    }

    public Place(long placeId, long userId, double latitude, double longitude, double Radius, String Name) {
        this.PlaceId = placeId;
        this.UserId = userId;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Radius = Radius;
        this.Name = Name;
        type = TypePlace.PopularPlace;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getName() {
        return Name;
    }

    public long getPlaceId() {
        return PlaceId;
    }

    public double getRadius() {
        return Radius;
    }

    public TypePlace getType() {
        return type;
    }

    public long getUserId() {
        return UserId;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setRadius(double radius) {
        this.Radius = radius;
    }

    public void setType(TypePlace type) {
        this.type = type;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public enum TypePlace {
        Place,
        PopularPlace
    }
}
