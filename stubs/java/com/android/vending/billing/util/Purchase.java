/*
 * Stand-in for Google's in-app billing purchase record (com.android.vending.billing.util.Purchase):
 * the item bought and the store's token for it. The billing stand-in never creates one; only a
 * test's own code may.
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String toString() {
        return "PurchaseInfo: " + sku;
    }
}
