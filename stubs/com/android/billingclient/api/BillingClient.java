package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Play Billing's BillingClient, answering unpaid: setup succeeds, a purchase flow ends
// USER_CANCELED, and queries find only what a test added. Listeners run on the main looper.
public class BillingClient {
    /**
     * Only three of Play Billing's response codes exist here, and no call gives an error code such
     * as SERVICE_DISCONNECTED.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the account then owns this purchase of the given SkuType. */
    public static synchronized void addTestPurchase(String skuType, Purchase purchase) {
        purchases.computeIfAbsent(skuType, t -> new ArrayList<>()).add(purchase);
    }

    /** For tests only: the store then offers this product. */
    public static synchronized void addTestSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    public static synchronized void clearTestData() {
        purchases.clear();
        skuDetails.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // onBillingServiceDisconnected is never called here.
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(purchases.getOrDefault(skuType, new ArrayList<>()));
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails d : skuDetails) {
                if (d.getType().equals(params.getSkuType()) && params.getSkusList().contains(d.getSku())) found.add(d);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow opens (OK) and the user backs out: the listener gets USER_CANCELED and no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (List<Purchase> owned : purchases.values()) {
                for (Purchase p : owned) {
                    if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                        p.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        BillingResult r = result(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This call is ignored here, while Play Billing's build() throws unless it was made.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, while Play Billing's build() throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
