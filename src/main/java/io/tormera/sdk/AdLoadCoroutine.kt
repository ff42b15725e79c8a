package io.tormera.sdk

/** Forwards a load request to the loader. */
internal suspend fun loadAd(loader: AdLoader, ad: NetworkType) {
    // Any exception from load propagates to the caller unchanged.
    loader.load(ad)
}
