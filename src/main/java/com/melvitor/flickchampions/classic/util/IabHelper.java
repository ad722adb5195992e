/*
 * Wraps a Play Billing client in listener-based calls: startSetup connects, queryInventoryAsync
 * loads product details into mProductDetails, and launchPurchaseFlow starts a store flow for one
 * of them. The store's answer arrives at onPurchasesUpdated. There each purchase is checked
 * against the base64 public key given to the constructor, acknowledged if needed and reported
 * through finishPurchase. mAsyncOperation allows one asynchronous operation at a time:
 * flagStartAsync throws while another is running, and the query callback or finishPurchase clears
 * the flag. handleActivityResult only claims request codes, since results come through the
 * listener.
 */
package com.melvitor.flickchampions.classic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app billing on Play Billing, in the shape FCActivity calls it: setup, an inventory query that
 * loads the details of the items for sale, and purchase flows. A purchase counts only when its
 * signature verifies against the app's public key. One asynchronous operation at a time.
 */
public class IabHelper implements PurchasesUpdatedListener {
    /**
     * IabResult.isSuccess treats only 0 as success, so each of these codes counts as a failure.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_ITEM_UNAVAILABLE = -1009;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown by flagStartAsync when a query or purchase is started while another is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    private static final String TAG = "IabHelper";
    private final String mSignatureBase64;
    private final BillingClient mBillingClient;
    /**
     * Filled by inventory queries and keyed by product id; launchPurchaseFlow can buy only ids
     * found here. It is never cleared, so later queries add or replace entries.
     */
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    private boolean mDebugLog = false;
    /**
     * Name of the operation in progress, or null when none is running; it also appears in the
     * exception message.
     */
    private String mAsyncOperation = null;
    /**
     * Request code of the last purchase flow; it starts at -1, so before any flow only a request
     * code of -1 is claimed.
     */
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
        // The client is built here but does not connect until startSetup.
        mBillingClient = BillingClient.newBuilder(ctx)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build();
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    private void logDebug(String msg) { if (mDebugLog) Log.d(TAG, msg); }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The listener gets the store's raw response code, which isSuccess treats as
                // success only when it is 0; a later disconnection is only logged.
                listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), "Setup finished"));
            }

            @Override
            public void onBillingServiceDisconnected() { logDebug("Billing service disconnected."); }
        });
    }

    /**
     * Synchronized so that checking and setting the flag are one step: two callers can't both find
     * it null and both start.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() { mAsyncOperation = null; }

    /** Loads the details of the given items; the listener hears whether that worked. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is set before the query is built and is cleared in the callback whatever the
        // outcome.
        flagStartAsync("refresh inventory");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Each id in moreItemSkus becomes an in-app product in the query.
        for (String sku : moreItemSkus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
            (billingResult, result) -> {
                // The flag is cleared before the listener runs, so the listener may start the next
                // operation right away.
                flagEndAsync();
                boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (ok) {
                    for (ProductDetails details : result.getProductDetailsList()) {
                        mProductDetails.put(details.getProductId(), details);
                    }
                }
                // The Inventory carries nothing; a null inventory marks a failed query.
                listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), "Inventory refresh"),
                    ok ? new Inventory() : null);
            });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // From here every early exit goes through finishPurchase, which clears the flag; an OK
        // launch leaves it set until onPurchasesUpdated answers.
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        ProductDetails details = mProductDetails.get(sku);
        if (!mBillingClient.isReady() || details == null) {
            // With the client ready, an id that was never queried gives
            // IABHELPER_ITEM_UNAVAILABLE; with it not ready, BILLING_UNAVAILABLE is reported
            // whatever the id.
            finishPurchase(new IabResult(mBillingClient.isReady() ? IABHELPER_ITEM_UNAVAILABLE
                : BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Item not available: " + sku), null);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
            .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(act, params);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            finishPurchase(new IabResult(billingResult.getResponseCode(), "Unable to buy item"), null);
        }
    }

    /**
     * The store's answer to a purchase flow. Play Billing delivers it here, not through activity
     * results; results with the flow's request code are claimed all the same.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        int response = billingResult.getResponseCode();
        if (response != BillingClient.BillingResponseCode.OK) {
            // A store failure such as a cancelled flow passes the store's own code through to the
            // listener.
            finishPurchase(new IabResult(response, "Purchase failed"), null);
        } else if (purchases == null || purchases.isEmpty()) {
            finishPurchase(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "No purchase data"), null);
        } else {
            // Each purchase in the list gets its own finishPurchase, so a list of two calls the
            // listener twice.
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // The signature is checked before the state, so an unverified purchase fails with
                // VERIFICATION_FAILED even while it is pending.
                if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    finishPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                } else if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    finishPurchase(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase pending"), null);
                } else {
                    // The acknowledgement is not awaited: success is reported at once, and the
                    // acknowledgement's result is only logged.
                    if (!purchase.isAcknowledged()) {
                        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            result -> logDebug("Acknowledged: " + result.getResponseCode()));
                    }
                    finishPurchase(new IabResult(BillingClient.BillingResponseCode.OK, "Success"), new Purchase(purchase));
                }
            }
        }
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        // The flag is cleared before the listener is told, so the listener can start another flow.
        flagEndAsync();
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; only the request code decides.
        return requestCode == mRequestCode;
    }

    /** Whether signature is Play's SHA1withRSA signature of signedData under the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded from base64 X.509 on every call; any failure in decoding, key
            // building or verifying is caught and counts as a failed verification.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
