/*
 * Converts a list of LatLng points to the encoded-polyline string and back; both directions walk
 * the path in order and carry the previous rounded coordinate, so each point is stored as its
 * difference from the one before.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The encoded polyline format: each coordinate in 1e-5 degrees, delta to the previous point,
 * zig-zag signed and written in 5-bit chunks as printable characters.
 */
public final class PolylineEncoder {

    private PolylineEncoder() {
    }

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : path) {
            // Rounding to 1e-5 degrees means decode returns each point only to that precision,
            // e.g. 12.345678 is stored as 1234568.
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            long[] value = new long[1];
            index = decodeValue(encoded, index, value);
            lat += value[0];
            // A string that ends after a latitude gives no point for it.
            if (index >= encoded.length()) {
                break;
            }
            index = decodeValue(encoded, index, value);
            lng += value[0];
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    private static void encodeValue(long value, StringBuilder out) {
        // Zig-zag signing: the left shift frees the low bit for the sign, and a negative value is
        // inverted, so -1 becomes 1 and 1 becomes 2.
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            // Every chunk but the last has 0x20 set as a continuation flag, and adding 63 lifts it
            // into printable ASCII.
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static int decodeValue(String encoded, int index, long[] out) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        out[0] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
        return index;
    }
}
