/*
 * Singleton between PlayBilling and CollectionsModel. Owned or newly bought products go to
 * purchaseComplete before the delegate is called, so the model is updated before the caller hears
 * of it.
 */
package com.elteno.artmaster.model;

import android.app.Activity;

import com.android.vending.billing.PlayBilling;
import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.collections.CollectionsModel;

/**
 * Premium collections: only the store's answer marks one bought.
 */
public class BillingModel {

    private static BillingModel instance;

    private BillingModel() {
    }

    public static BillingModel getInstance() {
        if (instance == null) {
            instance = new BillingModel();
        }
        return instance;
    }

    /**
     * Marks the collections of the products the user owns as bought.
     */
    public void init(Activity activity, CompleteFailDelegate delegate) {
        // Without a billing connection, no owned product is restored and the caller gets a
        // failure.
        if (!PlayBilling.connect(activity)) {
            delegate.onFail("Billing is not available");
            return;
        }
        for (String sku : PlayBilling.getOwnedProducts()) {
            CollectionsModel.getInstance().purchaseComplete(sku);
        }
        delegate.onComplete();
    }

    public void purchase(Activity activity, String productId, CompleteFailDelegate delegate) {
        if (PlayBilling.purchase(activity, productId)) {
            CollectionsModel.getInstance().purchaseComplete(productId);
            delegate.onComplete();
        } else {
            // The failure message names the product, so the log shows which one failed.
            delegate.onFail("Purchase of " + productId + " is not paid");
        }
    }
}
