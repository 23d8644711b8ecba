// Stand-in for the Play Store behind Play Billing (missing on these machines): the store's side of
// the stand-in BillingClient. It knows the app's products and their prices, as set up in the store,
// and the purchases made. Nobody pays here: a purchase flow ends unpaid unless a test's own call
// (markPurchase) says the user pays for that product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {

    /** The app's subscriptions as set up in the store: id, then its pricing phases in billing order. */
    private static final Map<String, ProductDetails> CATALOG = new LinkedHashMap<>();

    static {
        subscription("subscription_week", phase("$4.99", 4_990_000L, "P1W"));
        subscription("subscription_month3", phase("$4.99", 4_990_000L, "P1M"), phase("$9.99", 9_990_000L, "P1M"));
        subscription("subscription_quarter_new", phase("Free", 0L, "P3D"), phase("$24.99", 24_990_000L, "P3M"));
        subscription("subscription_month", phase("$9.99", 9_990_000L, "P1M"));
        subscription("subscription_year", phase("$59.99", 59_990_000L, "P1Y"));
    }

    /** Products a test said the user pays for in their next purchase flow. */
    private static final Set<String> MARKED = new HashSet<>();
    /** Purchase JSON by purchase token. */
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();

    private PlayStore() {
    }

    /** A test's own call: the user pays for this product in its next purchase flow. */
    public static synchronized void markPurchase(String productId) {
        MARKED.add(productId);
    }

    /** A test's own call: forget marks and purchases. */
    public static synchronized void reset() {
        MARKED.clear();
        OWNED.clear();
    }

    static ProductDetails productDetails(String productId) {
        return CATALOG.get(productId);
    }

    /** The purchase flow: a new purchase when a test marked the product, else null (unpaid). */
    static synchronized Purchase buy(String packageName, String productId, String oldPurchaseToken) {
        if (!MARKED.remove(productId)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("autoRenewing", true)
                    .put("acknowledged", false);
            if (oldPurchaseToken != null) {
                OWNED.remove(oldPurchaseToken);
            }
            OWNED.put(token, json);
            return toPurchase(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (JSONObject json : OWNED.values()) {
            ProductDetails details = CATALOG.get(json.optString("productId"));
            if (details != null && details.getProductType().equals(productType)) {
                result.add(toPurchase(json));
            }
        }
        return result;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        JSONObject json = OWNED.get(purchaseToken);
        if (json == null) {
            return false;
        }
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static synchronized boolean consume(String purchaseToken) {
        return OWNED.remove(purchaseToken) != null;
    }

    /** The store has no signing key of the Play Store's, so its purchases carry no signature. */
    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void subscription(String productId, ProductDetails.PricingPhase... phases) {
        ProductDetails.SubscriptionOfferDetails offer =
                new ProductDetails.SubscriptionOfferDetails(productId + ":offer", Arrays.asList(phases));
        CATALOG.put(productId, new ProductDetails(productId, BillingClient.ProductType.SUBS, Arrays.asList(offer)));
    }

    private static ProductDetails.PricingPhase phase(String price, long micros, String period) {
        return new ProductDetails.PricingPhase(price, micros, "USD", period);
    }
}
