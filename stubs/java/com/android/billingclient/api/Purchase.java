// Stand-in (small replacement) of the Google Play Billing library for this project:
// a purchase made in this process, with its JSON text and a SHA-256 based signature.
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String orderId = "GPA." + UUID.randomUUID();
    private final String token = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    private final String packageName;
    private final String sku;
    private final String type;
    private volatile boolean acknowledged;

    Purchase(String packageName, String sku, String type) {
        this.packageName = packageName;
        this.sku = sku;
        this.type = type;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** The purchase's JSON text. */
    public String h() {
        return "{\"orderId\":" + quote(orderId)
                + ",\"packageName\":" + quote(packageName)
                + ",\"productId\":" + quote(sku)
                + ",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseToken\":" + quote(token)
                + ",\"acknowledged\":" + acknowledged + "}";
    }

    /** The signature: Base64 of SHA-256 over the JSON text. */
    public String c() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(h().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase token. */
    public String g() {
        return token;
    }

    /** Whether the purchase is acknowledged. */
    public boolean j() {
        return acknowledged;
    }

    String getType() {
        return type;
    }

    void acknowledge() {
        acknowledged = true;
    }

    private static String quote(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
