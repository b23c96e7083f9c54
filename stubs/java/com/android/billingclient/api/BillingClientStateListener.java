// Stand-in (small replacement) of the Google Play Billing library for this project:
// the listener told how the connection setup ended.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
