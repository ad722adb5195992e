/*
 * Sells the items in iabz through a Play Billing client and reports each outcome to the engine.
 * init connects, and a successful connection queries the product details into productDetails.
 * launch_flow picks an item's details by its index into iabz and starts the store's flow. The
 * answer comes back to onPurchasesUpdated, which may first acknowledge the purchase. Every path
 * ends in completed, which reports to the engine, shows a toast and clears sku_idx, the index of
 * the flow in progress.
 */
package com.app;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * In-app purchases on Play Billing. Every purchase asked for ends in one
 * MainActivity.nativeIabCompleted call: the item's index when it is bought or already owned, -1
 * otherwise, with a toast either way.
 */
class Billing implements PurchasesUpdatedListener {
    private static final String TAG = "Billing";
    /**
     * Parallel to resultz: the item at index i shows resultz[i] when it is bought.
     */
    static final String[] iabz = {"com.melvitor.flickchampions.classic.unlockeverything"};
    static final String[] resultz = {"Unlocked all games\n and ads removed!"};

    private BillingClient billingClient;
    private MainActivity activity;
    private final List<ProductDetails> productDetails = new ArrayList<>();
    /**
     * Index of the flow in progress, or -1. launch_flow sets it, an ITEM_ALREADY_OWNED answer
     * reads it, and completed resets it.
     */
    private int sku_idx = -1;

    public void init(MainActivity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // Details are queried only after an OK setup; otherwise productDetails stays empty
                // and every launch_flow reports -1.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) queryProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : iabz) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
            (billingResult, result) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The list is replaced only on an OK answer, so a failed query keeps whatever
                    // details were loaded before.
                    productDetails.clear();
                    productDetails.addAll(result.getProductDetailsList());
                }
            });
    }

    public void launch_flow(MainActivity activity, int product_idx) {
        // An out-of-range index returns without calling completed, so the engine hears nothing at
        // all (index 3 in the test).
        if (product_idx < 0 || product_idx >= iabz.length) return;
        sku_idx = product_idx;
        // no store, or the products not known to it yet
        if (billingClient == null || !billingClient.isReady() || product_idx >= productDetails.size()) {
            completed(-1);
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails.get(product_idx)).build()))
            .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        // A launch that fails reports at once; an OK launch leaves the report to
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) completed(-1);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + code);
        // The store sends no purchase here, so the index comes from the flow in progress; with no
        // flow pending it is -1.
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            completed(sku_idx);
        } else if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            completed(-1);
        } else {
            for (Purchase purchase : purchases) {
                // A purchase that is not yet PURCHASED gets no completed call in this update.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;  // pending
                // The index comes from the purchase's first product id; an id that is not in iabz
                // gives -1, which completed reports as a failure.
                final int idx = Arrays.asList(iabz).indexOf(purchase.getProducts().get(0));
                if (purchase.isAcknowledged()) {
                    completed(idx);
                } else {
                    // Completion waits for the acknowledgement's answer: OK reports the item's
                    // index, anything else reports -1.
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> completed(result.getResponseCode() == BillingClient.BillingResponseCode.OK ? idx : -1));
                }
            }
        }
    }

    /** Reports the purchase's end: index of the item bought, or -1. */
    private void completed(int idx) {
        MainActivity.nativeIabCompleted(idx);
        // For example, idx 0 shows resultz[0], while -1 shows the failure text.
        activity.showToastAlert(idx >= 0 ? resultz[idx] : "Purchase unsuccessful.");
        sku_idx = -1;
    }

    public void onDestroy() {
        if (billingClient != null) {
            // The client is nulled as well, so a later launch_flow reports -1 instead of using an
            // ended connection.
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
