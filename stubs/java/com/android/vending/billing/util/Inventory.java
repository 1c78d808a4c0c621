/*
 * Stand-in for Google's in-app billing inventory (com.android.vending.billing.util.Inventory):
 * the purchases the store says are owned. The billing stand-in's store owns nothing.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
