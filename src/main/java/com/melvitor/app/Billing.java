/*
 * Wraps the Play Billing client for the one-time products listed in AppDefs.iabz. init must run
 * first: it builds the product list, the purchase listener and the client, then connects, and once
 * setup succeeds it fetches product details asynchronously into list_productDetails. launch_flow
 * opens the purchase sheet for a product index and records that index in sku_idx. The purchase
 * listener and handle_purchase read sku_idx to acknowledge or consume the purchase, report the
 * result to native code through MainActivity.nativeIabCompleted and the AppDefs.IAB hook, and
 * reset sku_idx to -1. onDestroy ends the connection.
 */
package com.melvitor.app;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class Billing {
    private BillingClient billingClient;
    private static final String TAG = "Billing";
    private MainActivity activity;
    PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Query entries built from AppDefs.iabz in the same order.
     */
    private List<QueryProductDetailsParams.Product> list_products;
    /**
     * Filled by the details query callback. launch_flow indexes this list by product index, so it
     * takes each returned position to be the matching iabz position.
     */
    private final List<ProductDetails> list_productDetails = new ArrayList<>();
    /**
     * Index of the product whose flow was last launched, or -1 when none is outstanding.
     * launch_flow, the purchase listener and handle_purchase all share this value.
     */
    private int sku_idx;

    public Billing() {
        this.activity = null;
        this.billingClient = null;
        this.list_products = new ArrayList<>();
        sku_idx = -1;
        this.purchasesUpdatedListener = null;
    }

    public void init(MainActivity activity) {
        this.activity = activity;

        this.list_products = new ArrayList<>();
        for (String s : AppDefs.iabz) {
            QueryProductDetailsParams.Product p = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(s)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
            this.list_products.add(p);
        }

        this.sku_idx = -1;

        purchasesUpdatedListener = (BillingResult billingResult, List<Purchase>purchases) -> {
            // Snapshot taken before any branch resets sku_idx.
            int _sku_idx = sku_idx;

            Log.d(TAG, "onPurchasesUpdated:"+billingResult.getDebugMessage());
            // On OK, each non-null purchase goes to handle_purchase, which leaves sku_idx set
            // until acknowledgement or consumption answers.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "onPurchasesUpdated: OK");
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase != null) {
                            handle_purchase(purchase);
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.d(TAG, "onPurchasesUpdated: ITEM_ALREADY_OWNED");
                // An already-owned response counts as a completed purchase of the launched
                // product. For example, after launch_flow(activity, 0) it shows resultz[0] and
                // reports 0 to native code. With no launched product (-1), nothing happens.
                if (_sku_idx >= 0) {
                    this.activity.showToastAlert(AppDefs.resultz[_sku_idx]);
                    MainActivity.nativeIabCompleted(_sku_idx);
                    AppDefs.IAB.IabCompleted(this.activity, _sku_idx);
                    sku_idx = -1;
                }
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d(TAG, "onPurchasesUpdated: USER_CANCELED");
                // Cancellation and every other error report -1 to native code and clear the
                // pending index.
                MainActivity.nativeIabCompleted(-1);
                this.activity.showToastAlert("Purchase unsuccessful.");
                sku_idx = -1;
            } else {
                Log.d(TAG, "onPurchasesUpdated: NOT_OK");
                MainActivity.nativeIabCompleted(-1);
                this.activity.showToastAlert("Purchase unsuccessful.");
                sku_idx = -1;
            }
        };

        // The client is built with pending one-time purchases enabled. Pending purchases reach
        // handle_purchase and are only logged there.
        PendingPurchasesParams pendingPurchase = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build();

        this.billingClient = BillingClient.newBuilder(this.activity)
            .enablePendingPurchases(pendingPurchase)
            .setListener(this.purchasesUpdatedListener)
            .build();

        Log.d(TAG, "StartConnection");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener after each disconnect. The loop ends once
                // onDestroy has nulled the client.
                if (billingClient != null)
                    billingClient.startConnection(this);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: "+billingResult.getDebugMessage());
                // Details are requested only after a successful setup. On failure the list stays
                // empty, so launch_flow keeps re-querying instead of launching.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryProductsDetails();
                }
            }
        });
    }

    private void queryProductsDetails() {
        // If the client is not ready, no query is made and the list keeps its previous contents.
        if ((billingClient != null) && billingClient.isReady()) {
            QueryProductDetailsParams qparams = QueryProductDetailsParams.newBuilder()
                .setProductList(list_products).build();

            billingClient.queryProductDetailsAsync(qparams, (billingResult, queryProductDetailsResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Replaces the list rather than appending to it, so repeated queries do not
                    // duplicate entries or shift indexes.
                    this.list_productDetails.clear();
                    this.list_productDetails.addAll(queryProductDetailsResult.getProductDetailsList());
                    for (ProductDetails pd : this.list_productDetails) {
                        Log.v(TAG, "product:"+pd.getName());
                    }
                }
            });
        }
    }    

    public void launch_flow(MainActivity activity, int product_idx) {
        // Out-of-range indexes are ignored without any callback to native code.
        if ((product_idx < 0) || (product_idx >= AppDefs.iabz.length))
            return;

        // product details not loaded (yet): query them again instead of launching
        if ((this.list_products == null) || (product_idx >= this.list_productDetails.size())) {
            queryProductsDetails();
            return;
        }

        // If the client is not ready, nothing is launched and sku_idx is left unchanged.
        if (this.billingClient.isReady()) {
            ProductDetails pd = this.list_productDetails.get(product_idx);
            List <BillingFlowParams.ProductDetailsParams> listpdp = new ArrayList<>();
            listpdp.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd).build());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listpdp).build();
            BillingResult billingResult = this.billingClient.launchBillingFlow(activity, flowParams);
            int responseCode = billingResult.getResponseCode();
            Log.d(TAG, "launchBillingFlow:"+billingResult.getDebugMessage());
            // The index is recorded whatever launchBillingFlow returns, so a later already-owned
            // result in the listener can still name the product.
            sku_idx = product_idx;

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "launchBillingFlow: OK");
            } else {
                Log.d(TAG, "launchBillingFlow: NOT_OK");
            }
        }
    }

    public void handle_purchase(Purchase purchase) {
        Log.d(TAG, "handle_purchase");

        // Only a PURCHASED state with a recorded product index is processed. Purchases that arrive
        // while sku_idx is -1 are left untouched.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "handle_purchase - state PURCHASED");
            if (sku_idx >= 0) {
                // Type 0 (non-consumable) is acknowledged once. An already acknowledged purchase
                // produces no callback, and sku_idx stays set.
                if (AppDefs.iabz_types[sku_idx] == 0) {
                    if (!purchase.isAcknowledged()) {
                        Log.d(TAG, "handle_purchase - not acknowledged");
                        AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                        Log.d(TAG, "handle_purchase - acknowledgePurchase");
                        this.billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Native code and the toast are notified only when the
                                    // acknowledgement succeeds, but the pending index is cleared
                                    // in either case.
                                    if (sku_idx >= 0) {
                                        MainActivity.nativeIabCompleted(sku_idx);
                                        AppDefs.IAB.IabCompleted(activity, sku_idx);
                                        activity.showToastAlert(AppDefs.resultz[sku_idx]);
                                    }
                                }
                                sku_idx = -1;
                            }
                        });
                    } // ack
                } else {
                    // consumable items
                    ConsumeParams cp = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                    // Consumables report the current sku_idx on success. This path shows no toast
                    // and does not reset sku_idx.
                    ConsumeResponseListener crl = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                MainActivity.nativeIabCompleted(sku_idx);
                                AppDefs.IAB.IabCompleted(activity, sku_idx);
                            }
                        }
                    };
                    if (billingClient != null)
                        billingClient.consumeAsync(cp, crl);
                }
            } // sku_idx
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "handle_purchase - state PENDING");
        }
    }

    /**
     * Nulling the client after endConnection stops the reconnect loop in
     * onBillingServiceDisconnected and the consume call in handle_purchase.
     */
    public void onDestroy() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }
}
