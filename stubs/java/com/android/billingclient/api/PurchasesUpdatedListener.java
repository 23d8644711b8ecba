// Stand-in for Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (the Play Store app that real
// billing talks to is missing on these machines).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
