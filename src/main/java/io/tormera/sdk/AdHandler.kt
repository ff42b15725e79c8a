package io.tormera.sdk

/**
 * What an ad opportunity's handler offers: the in-app-purchase item or the target app.
 */
internal interface AdHandler : AppSheetAssets
