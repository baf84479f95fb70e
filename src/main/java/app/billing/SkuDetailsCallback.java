/*
 * Callback that receives one product's SkuDetails from a billing query.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

public interface SkuDetailsCallback {

    /** details is null when no such product is found. */
    void onSkuDetails(SkuDetails details);

}
