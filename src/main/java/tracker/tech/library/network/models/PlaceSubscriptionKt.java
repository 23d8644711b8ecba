/*
 * Holds a single private log-tag string constant and no other members.
 */
package tracker.tech.library.network.models;

public final class PlaceSubscriptionKt {
    private static final String TAG = "PlaceSubscription";
}
