// Stand-in for Play Billing's com.android.billingclient.api.ProductDetailsResponseListener (the Play Store app that real
// billing talks to is missing on these machines).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
