// Stand-in (small replacement) of the Google Play Billing library for this project: it answers
// unpaid (a billing flow ends without a purchase) unless a test has called setTestPurchase(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context == null ? "" : context.getPackageName(), listener);
        }
    }

    /** The purchases made in this process. */
    private static final List<Purchase> PURCHASES = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean testPurchase = new AtomicBoolean();
    private static volatile boolean testUnavailable;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Only tests call this: the next billing flow then ends with a purchase. */
    public static void setTestPurchase(boolean deliverNextPurchase) {
        testPurchase.set(deliverNextPurchase);
    }

    /** Only tests call this: while set, startConnection reports billing as unavailable. */
    public static void setTestUnavailable(boolean unavailable) {
        testUnavailable = unavailable;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = !testUnavailable;
        final BillingResult result = ready
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result;
        final List<SkuDetails> details;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is not ready");
            details = null;
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            details = new ArrayList<>();
            if (params != null) {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku, params.getType()));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params == null ? null : params.getSkuDetails();
        if (sku == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details missing");
        final BillingResult result;
        final List<Purchase> purchases;
        if (testPurchase.getAndSet(false)) {
            Purchase purchase = new Purchase(packageName, sku.getSku(), sku.getType());
            PURCHASES.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not completed");
            purchases = null;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result, purchases);
                }
            });
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params == null ? null : params.getPurchaseToken();
        BillingResult found = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        for (Purchase p : PURCHASES) {
            if (p.g().equals(token)) {
                p.acknowledge();
                found = new BillingResult(BillingResponseCode.OK, "");
                break;
            }
        }
        final BillingResult result = found;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAcknowledgePurchaseResponse(result);
                }
            });
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : PURCHASES) {
            if (skuType != null && skuType.equals(p.getType())) list.add(p);
        }
        return new Purchase.PurchasesResult(list);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
