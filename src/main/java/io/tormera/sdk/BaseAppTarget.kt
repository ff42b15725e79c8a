/*
 * Turns an Advertising record into app-sheet assets. The first init copies store id, store name
 * and icon URL from targetApp and wires the label functions. The second init then picks the
 * external reward-click URL, because init blocks run in declaration order. Construction throws
 * IllegalStateException when targetApp is null.
 */
package io.tormera.sdk

import android.content.Context

internal abstract class BaseAppTarget(val targetInfo: Advertising) : AppSheetAssets {
    final override val appName: String
    val storeName: String
    val storeIconUrl: String?
    private val externalClickUrl: String?
    private val installLabelProvider: (Context) -> String?
    private val installLabelResolver: (Context) -> String?
    private val fallbackLabelProvider: (Context) -> String?

    override val ctaTextResolver: (Context) -> String?
        get() = installLabelProvider
    /**
     * fallbackLabelProvider is only ever NullFallbackStringFunction, so this resolver yields null
     * for every context.
     */
    override val subtitleResolver: (Context) -> String?
        get() = fallbackLabelProvider
    override val iconUrl: String?
        get() = storeIconUrl
    override val productName: String
        get() = storeName

    init {
        val appInfo = targetInfo.targetApp ?: throw IllegalStateException("Target app info missing")
        appName = appInfo.storeId
        storeName = appInfo.storeName
        storeIconUrl = appInfo.iconUrl
        installLabelProvider = InstallLabelFunction
        // The lambda calls installLabelProvider when it is invoked, so both give the localized
        // install string.
        installLabelResolver = { installLabelProvider(it) }
        fallbackLabelProvider = NullFallbackStringFunction
    }

    // First reward-click URL that does not point to the SDK's own host.
    private fun findExternalClickUrl(): String? {
        return getUrls(targetInfo, AdEvent.REWARD_CLICK).firstOrNull {
            !it.contains("sdk-host.example")
        }
    }

    init {
        externalClickUrl = findExternalClickUrl()
    }

    private object NullContextStringFunction : (Context) -> String? {
        override fun invoke(context: Context) = null
    }

    private object InstallLabelFunction : (Context) -> String? {
        override fun invoke(context: Context) = context.getString(R.string.install)
    }

    private object NullFallbackStringFunction : (Context) -> String? {
        override fun invoke(context: Context) = null
    }
}
