// Stand-in for billing-ktx: the suspend forms of BillingClient's acknowledgement and SKU query.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The library's SkuDetailsResult also holds the BillingResult; this one keeps only the list.
 */
data class SkuDetailsResult(val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { c -> acknowledgePurchase(params) { c.resume(it) } }

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCoroutine { c -> querySkuDetailsAsync(params) { _, l -> c.resume(SkuDetailsResult(l)) } }
