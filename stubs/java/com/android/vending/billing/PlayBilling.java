/*
 * Stand-in for Google Play billing: plain. The user owns nothing and every purchase is answered
 * unpaid; only a test's own call to markPaid makes the store answer paid for a product.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PlayBilling {

    private static final Set<String> paid = new HashSet<String>();

    private PlayBilling() {
    }

    /** Whether the store can be reached. */
    public static boolean connect(Context context) {
        return true;
    }

    public static synchronized List<String> getOwnedProducts() {
        return new ArrayList<String>(paid);
    }

    /** True when the store answers the purchase as paid. */
    public static synchronized boolean purchase(Activity activity, String productId) {
        // The activity is ignored and no purchase screen is shown, unlike a Play purchase flow.
        return paid.contains(productId);
    }

    /** For tests only. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }
}
