// Stand-in for Google Play Billing (version 3 API), a billing service: no store here, so it answers unpaid.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;
    private String originalPrice;

    /**
     * Never set here, so every getter gives null; the library reads them from JSON.
     */
    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
