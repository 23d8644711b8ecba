// Stand-in for Play Billing's com.android.billingclient.api.ConsumeResponseListener (the Play Store app that real
// billing talks to is missing on these machines).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
