package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.Dispatchers

internal class SdkComponents {
    lateinit var cookie: CookieUserId

    lateinit var session: SessionIdHolder

    lateinit var advertising: NameProvider

    lateinit var android: AndroidInfo

    lateinit var settings: AppSetIdProvider

    lateinit var configManager: AdjustInfo

    lateinit var reporter: AppsFlyerIdProvider

    /**
     * Calling init again replaces every component and starts a second AdjustInfo. Reading any
     * property before init throws UninitializedPropertyAccessException.
     */
    fun init(context: Context, storage: LocalStorage) {
        cookie = CookieUserId(storage)
        session = SessionIdHolder()
        advertising = ContextHolder(context)
        android = AndroidInfo(context)
        settings = AppSetIdProvider(context)
        configManager = AdjustInfo(
            context,
            storage,
            Logger2(ClassNameUtil.getSimpleClassName(AdjustInfo::class.java)),
            Dispatchers.IO
        )
        // Runs on the main dispatcher.
        reporter = AppsFlyerIdProvider(
            context,
            storage,
            Logger2(ClassNameUtil.getSimpleClassName(AppsFlyerIdProvider::class.java)),
            Dispatchers.Main
        )
    }
}

internal typealias Downloader = SdkComponents
