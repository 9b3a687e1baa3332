/*
 * Stand-in for an in-app billing purchase. The billing stand-in completes no purchase, so none is
 * ever handed out; the type stays for the listener's signature.
 */
package com.minenia.MentalFitness.billing;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
