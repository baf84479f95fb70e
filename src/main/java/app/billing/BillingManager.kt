/*
 * Wraps a Play Billing client bound to one activity so callers can connect, look up subscription
 * SKU details, start a purchase flow and acknowledge purchases. Purchase outcomes go to the
 * listener passed in at construction, not back through these methods. Lookups and acknowledgement
 * run as coroutines in a shared IO scope, and querySkuDetails hands its result back on the main
 * thread. The connected flag turns true once setup reports OK.
 */
package app.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingManager(
    private val activity: Activity,
    private val purchasesUpdatedListener: PurchasesUpdatedListener,
) {
    /**
     * Every launch in this class runs in this scope, and nothing here cancels its Job.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()
    /**
     * Changes only through setConnected; startConnection sets it to true after an OK setup result.
     */
    private var connected = false

    fun isConnected(): Boolean {
        return connected
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun startConnection(listener: BillingConnectionListener?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other response code leaves connected unchanged and the listener uncalled.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    setConnected(true)
                    listener?.onConnected()
                }
            }
        })
    }

    fun querySkuDetails(sku: String, callback: SkuDetailsCallback) {
        // The lookup runs on IO, and the callback receives null when no matching SKU comes back.
        scope.launch {
            val details = findSkuDetails(sku)
            withContext(Dispatchers.Main) {
                callback.onSkuDetails(details)
            }
        }
    }

    fun queryPurchases(listener: PurchasesResponseListener) {
        // Only subscription purchases are queried, the same SUBS type findSkuDetails uses.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener)
    }

    fun purchaseSku(sku: String) {
        scope.launch {
            val details = findSkuDetails(sku)
            // A null lookup result means no billing flow starts and the caller is not told.
            details?.let {
                launchBillingFlow(it)
            }
        }
    }

    fun launchBillingFlow(skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        billingClient.launchBillingFlow(activity, flowParams).responseCode
    }

    fun handlePurchase(purchase: Purchase) {
        scope.launch {
            // The Boolean result is not passed back to the caller of handlePurchase.
            acknowledgePurchase(purchase)
        }
    }

    suspend fun acknowledgePurchase(purchase: Purchase): Boolean {
        // An already acknowledged purchase returns true without contacting the billing service.
        if (purchase.isAcknowledged)
            return true

        val ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
        val billingResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(ack.build())
        }
        // True only for an OK response code; any other code gives false.
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    suspend fun findSkuDetails(sku: String): SkuDetails? {
        // The query list holds just the one requested sku.
        val skuList = ArrayList<String>()
        skuList.add(sku)
        val skuParams = SkuDetailsParams.newBuilder()
        skuParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(skuParams.build())
        }
        // The result list may be null or hold other entries, so only an exact sku match is
        // returned; querying "a" and getting back only "b" yields null.
        skuDetailsResult.skuDetailsList?.find { it.sku == sku }?.let {
            return it
        }
        Log.d("PURCHASE", "null sku, list size ${skuDetailsResult.skuDetailsList}")
        return null
    }
}
