package app.core;

public final class DecimalRounding {
    /**
     * Scales by ten to the power of places, applies qc.a_2.a, then scales back; places 2 gives
     * multiplier 100.
     */
    public static final double roundTo(double value, int places) {
        double multiplier = Math.pow(10.0D, places);
        return qc.a_2.a(value * multiplier) / multiplier;
    }
}
