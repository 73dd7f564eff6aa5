// Stand-in for Google Play Billing (version 3 API), a billing service: no store here, so it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private int purchaseState;
    private String sku;
    private String purchaseToken;
    private String orderId;
    private boolean acknowledged;
    private AccountIdentifiers accountIdentifiers;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    /**
     * No code here sets these fields, so a Purchase reports state 0, null strings and not
     * acknowledged; the library reads them from the purchase's JSON.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
