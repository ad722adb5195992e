package com.melvitor.flickchampions.classic.util;

/** A purchase whose signature IabHelper verified against the app's public key. */
public class Purchase {
    private final com.android.billingclient.api.Purchase mPurchase;

    public Purchase(com.android.billingclient.api.Purchase purchase) {
        mPurchase = purchase;
    }

    /** The product id of the item bought. */
    public String getSku() { return mPurchase.getProducts().get(0); }
}
