// Stand-in for Google Play Billing (version 3 API), a billing service: no store here, so it answers unpaid.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private String obfuscatedAccountId;

    /**
     * Never set in this stub, so this always gives null.
     */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
