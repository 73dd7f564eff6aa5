// Stand-in for Google Play Billing (version 3 API), a billing service: no store here, so it answers unpaid.
// Setup reports the billing service unavailable: no prices, no purchases, and a flow never starts.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {
    private static final BillingResult UNAVAILABLE = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Calls the listener at once on the caller's thread, before startConnection returns; the
        // library reports setup later and asynchronously.
        listener.onBillingSetupFinished(UNAVAILABLE);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Answers synchronously with a null list, so callers must handle null where the library
        // would hand over the found details.
        listener.onSkuDetailsResponse(UNAVAILABLE, null);
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(UNAVAILABLE);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(UNAVAILABLE, params.getPurchaseToken());
    }
}
