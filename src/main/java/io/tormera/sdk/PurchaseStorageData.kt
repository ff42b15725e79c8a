package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * Each AssetType value starts with its own empty set or map, so lookups by type find an entry
 * on a new instance. The per-product fetch results default from knownPurchaseProducts, one
 * LastProductFetchBillingResult(0, null) per known product, so they start empty too.
 */
internal data class PurchaseStorageData(
    @SerializedName("past_purchase_product_ids") var pastPurchaseProductIds: MutableList<String>? = null,
    @SerializedName("past_advertised_purchase_product_ids") val pastAdvertisedPurchaseProductIds: MutableList<String> = mutableListOf(),
    @SerializedName("known_purchase_products") val knownPurchaseProducts: Map<AssetType, MutableSet<String>> = AssetType.values().associateWith { mutableSetOf<String>() },
    @SerializedName("non_fetched_purchase_products") val nonFetchedPurchaseProducts: Map<AssetType, MutableSet<String>> = AssetType.values().associateWith { mutableSetOf<String>() },
    @SerializedName("cached_purchase_product_details") val cachedPurchasedProducts: Map<AssetType, MutableMap<String, ProductInfo>> = AssetType.values().associateWith { mutableMapOf<String, ProductInfo>() },
    @SerializedName("billing_config") var billingConfig: CachedBillingConfig? = null,
    @SerializedName("last_product_fetch_billing_result_per_product") var lastProductFetchBillingResultPerProduct: Map<AssetType, MutableMap<String, LastProductFetchBillingResult>> = knownPurchaseProducts.mapValues { it.value.associateWithTo(mutableMapOf()) { LastProductFetchBillingResult(0, null) } },
    @SerializedName("active_purchase_product_ids") var activePurchaseProductIds: MutableMap<AssetType, Set<String>>? = null,
    @SerializedName("non_confirmed_purchases") val nonConfirmedPurchases: MutableMap<String, ConfirmPurchase> = mutableMapOf(),
    @SerializedName("manifest_purchase_product_info") val manifestPurchaseProductInfo: MutableMap<String, ProductType> = mutableMapOf()
)
