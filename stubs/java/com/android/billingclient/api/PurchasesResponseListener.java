// Stand-in for Play Billing's com.android.billingclient.api.PurchasesResponseListener (the Play Store app that real
// billing talks to is missing on these machines).
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
