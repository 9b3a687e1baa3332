/*
 * Stand-in for the in-app billing inventory: the SKUs the billing stand-in reports owned.
 */
package com.minenia.MentalFitness.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}
