// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (the Play Store app that
// real billing talks to is missing on these machines). Only the members the app calls. It talks to
// the stand-in store (PlayStore) instead of the Play Store, and answers its listeners on the main
// thread, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the real client, which reports ready only after binding to the Play Store, this stub
     * is ready at once, always reports OK and never calls onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * A fixed answer: only SUBSCRIPTIONS is supported here, whatever the device, while the real
     * client asks the Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return BillingResult.of(BillingResponseCode.OK, "");
        }
        return BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), Collections.emptyList()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails found = PlayStore.productDetails(product.getProductId());
            if (found != null && found.getProductType().equals(product.getProductType())) {
                details.add(found);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.emptyList()));
            return;
        }
        List<Purchase> purchases = PlayStore.purchases(params.getProductType());
        mainHandler.post(() -> listener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Opens the store's purchase flow. The stand-in store has no user to pay: unless a test marked
     * the product as bought (PlayStore.markPurchase), the flow ends as cancelled by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult disconnected = disconnected();
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(disconnected, null));
            return disconnected;
        }
        if (params.getProductDetailsParamsList().isEmpty()) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "No product in the billing flow");
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
        String oldToken = update != null ? update.getOldPurchaseToken() : null;
        Purchase purchase = PlayStore.buy(context.getPackageName(), details.getProductId(), oldToken);
        if (purchase != null) {
            List<Purchase> bought = Collections.singletonList(purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.OK, ""), bought));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.USER_CANCELED, "The user did not pay"), null));
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = storeAnswer(() -> PlayStore.acknowledge(params.getPurchaseToken()));
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = storeAnswer(() -> PlayStore.consume(params.getPurchaseToken()));
        String token = params.getPurchaseToken();
        mainHandler.post(() -> listener.onConsumeResponse(answer, token));
    }

    /** Asks the store about a purchase, if connected: OK when it had the purchase. */
    private BillingResult storeAnswer(BooleanSupplier storeCall) {
        if (!ready) {
            return disconnected();
        } else if (storeCall.getAsBoolean()) {
            return BillingResult.of(BillingResponseCode.OK, "");
        } else {
            return BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        }
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, while the real Builder's build() throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }
}
