/*
 * Creates and holds the SDK's identifier and device-info providers, all assigned together by init.
 * Five take the Context and three share the LocalStorage; the Adjust detector and AppsFlyer
 * provider also get a logger named after their class and a dispatcher, IO and Main respectively.
 */
package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.Dispatchers

internal class SdkComponents {
    lateinit var cookie: CookieUserId

    lateinit var session: SessionIdHolder

    lateinit var advertising: NameProvider

    lateinit var android: AndroidInfo

    lateinit var settings: AppSetIdProvider

    lateinit var configManager: AdjustSdkDetector

    lateinit var reporter: AppsFlyerIdProvider

    /**
     * Calling init again replaces every component and starts a second AdjustSdkDetector. Reading any
     * property before init throws UninitializedPropertyAccessException.
     */
    fun init(context: Context, storage: LocalStorage) {
        cookie = CookieUserId(storage)
        // The session holder is the only component built with neither the Context nor the storage.
        session = SessionIdHolder()
        advertising = AdvertisingIdProvider(context)
        android = AndroidInfo(context)
        settings = AppSetIdProvider(context)
        configManager = AdjustSdkDetector(
            context,
            storage,
            Logger(ClassNameUtil.getSimpleClassName(AdjustSdkDetector::class.java)),
            Dispatchers.IO
        )
        // Runs on the main dispatcher.
        reporter = AppsFlyerIdProvider(
            context,
            storage,
            Logger(ClassNameUtil.getSimpleClassName(AppsFlyerIdProvider::class.java)),
            Dispatchers.Main
        )
    }
}
