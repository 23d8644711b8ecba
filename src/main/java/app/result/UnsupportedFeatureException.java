package app.result;

import com.google.android.gms.common.Feature;

/**
 * The message names the required Feature.
 */
public final class UnsupportedFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public UnsupportedFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        // A null feature gives "Missing null".
        return "Missing " + this.feature;
    }
}
