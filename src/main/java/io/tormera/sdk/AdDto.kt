package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * One ad of the manifest. The tracker lists are keyed start, first, mid, third, complete (video
 * quartiles), resume (impression), pause (reward impression), skip, close (reward) and click, as
 * [getUrls] reads them.
 */
internal data class AdDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: Advertising.AdvertisingType?,
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("source")
    val source: UrlsDTO,
    @SerializedName("tracker")
    val tracker: AdTrackerUrls,
    @SerializedName("config")
    val config: Metrics,
    @SerializedName("auction")
    val auction: AdAuction,
    @SerializedName("target_app")
    val targetApp: TargetAppDTO?,
    @SerializedName("in_app_purchase")
    val inAppPurchase: InAppPurchaseDTO?,
    @SerializedName("campaign_id")
    val campaignId: String?,
)

/**
 * The ad as the SDK stores it: not outdated, no asset downloaded yet. An in-app purchase ad
 * carries its product unresolved (its details come from billing later), with its icon URL.
 */
internal fun AdDto.toAdvertising(): Advertising = Advertising(
    id = id,
    type = type,
    contentType = contentType,
    duration = duration,
    source = AdvertisingSource(source.high ?: "", source.med ?: "", source.low ?: ""),
    tracker = tracker,
    config = config,
    auction = auction,
    targetApp = targetApp?.let { AppIdentity(it.storeId, it.iconUrl, it.storeName ?: "") },
    inAppPurchase = inAppPurchase?.let {
        Product.NotLoaded(it.productId, ProductType.valueOf(it.productType.uppercase()), it.iconUrl)
    },
    campaignId = campaignId,
    isOutdated = false,
    asset = Advertising.AdvertisingAsset.AdvertisingAssetNone,
)
