/*
 * Suspending billing queries: product details for the given identifiers and params, and purchase
 * history for one AssetType. Each result is wrapped in IapQueryInfo, and both methods declare
 * BillingException.
 */
package io.tormera.sdk;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface BillingQuery {
    Object queryProductDetails(List<? extends TypedIdentifier> list, QueryProductDetailsParams queryProductDetailsParams, Continuation<? super IapQueryInfo<ProductDetails>> continuation) throws BillingException;

    Object queryPurchaseHistory(AssetType productType, Continuation<? super IapQueryInfo<PurchaseHistoryRecord>> continuation) throws BillingException;
}
