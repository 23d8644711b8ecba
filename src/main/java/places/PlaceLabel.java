package places;

/**
 * Tag of a place marker on the map: the place's own text and the marker string ("home" or
 * "office" keyword) it was recognised by.
 */
public class PlaceLabel {

    private final String text;
    private final String marker;

    public PlaceLabel(String text, String marker) {
        this.text = text;
        this.marker = marker;
    }

    public String getText() {
        return text;
    }

    public String getMarker() {
        return marker;
    }
}
