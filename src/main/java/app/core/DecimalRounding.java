package app.core;

public final class DecimalRounding {
    /**
     * Scales by ten to the power of places, rounds to the nearest whole number (halves to even), then scales back; places 2 gives
     * multiplier 100.
     */
    public static final double roundTo(double value, int places) {
        double multiplier = Math.pow(10.0D, places);
        return Math.rint(value * multiplier) / multiplier;
    }
}
