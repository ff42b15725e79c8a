/*
 * Fetches the ad manifest. Query parameters come from stored impression events, purchase and
 * billing caches, TCF preferences, device metrics and SDK settings. They are sent with an apiKey
 * header and a body holding user context and session depth. The response body is parsed with Gson
 * into a ManifestDTO. Request and parse failures reach the caller as SdkException, while
 * MalformedURLException is declared and not caught.
 */
package io.tormera.sdk

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.JsonSyntaxException
import java.net.MalformedURLException

internal class ManifestFetcher(
    private val apiKey: String,
    private val idProvider: SdkComponents,
    private val repository: AdRepository,
    private val httpClient: RequestExecutor,
    private val billingConfigCache: BillingConfigManager,
    private val activePurchasesCache: ActivePurchaseSyncer,
    private val userContextCache: UserContextProvider,
    private val sessionDepthCache: EventListProvider,
    private val logger: Logger
) {
    private val productFormats = ProductFormats()

    @Throws(MalformedURLException::class, SdkException::class)
    suspend fun loadManifest(context: Context): ManifestResponse {
        val params = buildRequestParams(context)
        val headers = mapOf("apiKey" to apiKey)
        val body = mapOf(
            "user_context" to userContextCache.get(),
            "session_depth" to sessionDepthCache.get()
        )
        val builder = HttpRequest.Builder(
            url = "https://api.prod.adsdk.example/api/v1/manifest/",
            params = params,
            headers = headers,
            body = body
        )
        val httpRequest = builder.build()
        // The HTTP code is passed through with the manifest, and this method does not check it.
        return try {
            val response = httpClient.execute(
                httpRequest
            )
            ManifestResponse(
                responseCode = response.code,
                manifest = parseManifest(response.body.string())
            )
        } catch (exception: SdkException) {
            logger.d("Failed to load a manifest - ${exception.message}")
            throw exception
        } catch (exception: JsonSyntaxException) {
            val message = exception.message?.let { "Failed to load a manifest - $it" }
            logger.d(message.toString())
            // A JSON syntax error is rethrown as a DATA_SERIALIZATION_FAILED reason, so a bad body
            // surfaces as the same exception type as a failed request.
            throw SdkException.ReasonException(FailureReason.DATA_SERIALIZATION_FAILED, exception.message)
        }
    }

    private suspend fun buildRequestParams(context: Context): Map<String, String> {
        val events = repository.getEvents().loadEvents()
        // Only IMPRESSION events are counted; for example, three stored impressions and five other
        // events send impressions_count "3".
        val impressions = events.filter { it.event == AdEvent.IMPRESSION }
        val params = mutableMapOf(
            "bundle_id" to context.packageName,
            "cookie_id" to idProvider.cookie.userId,
            "impressions_count" to impressions.count().toString(),
            "video_formats" to productFormats.formatsFor(ProductFormats.Format.VIDEO).joinToString(separator = ","),
            "audio_formats" to productFormats.formatsFor(ProductFormats.Format.AUDIO).joinToString(separator = ",")
        )

        // The purchase and billing keys are left out entirely, rather than sent empty, when their
        // caches return null.
        activePurchasesCache.getActiveProductIds()?.let { activeProductIds ->
            params["purchased_products"] = activeProductIds.joinToString(",")
        }
        billingConfigCache.getConfig()?.let { billingConfig ->
            params["billing_country_code"] = billingConfig.countryCode
        }

        // The TCF consent string is read from the "IABTCF" preferences first,
        // then from the app's default preferences.
        val tcfPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE)
        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val tcString = tcfPrefs.getString("IABTCF_TCString", null)
            ?: defaultPrefs.getString("IABTCF_TCString", null)
        if (tcString != null) {
            params["iab_tcf_string"] = tcString
        }

        val metrics = DeviceMetrics.screenParams(context)
        val enabled = TormeraAds.isEnabled()
        // This maps null, true and false to three distinct strings.
        val enabledValue = when (enabled) {
            null -> "unset"
            true -> "enabled"
            false -> "disabled"
        }
        // An unset environment type is sent as an empty string rather than left out.
        val environmentType = TormeraAds.environmentType ?: ""
        val systemInfo = mapOf(
            "sdk_version" to "5.4.1",
            "environment_type" to environmentType,
            "tormera_enabled_value" to enabledValue,
        )
        val consent = mutableMapOf(
            "consent_do_not_sell" to TormeraAds.getSettings().privacy.doNotSell.toString(),
            "consent_has_user_consent" to TormeraAds.getSettings().privacy.hasUserConsent.toString(),
        )
        // An empty identifier is dropped rather than sent.
        TormeraAds.getSettings().sdk.userIdentifier?.takeIf { it.isNotEmpty() }?.let { consent["client_user_id"] = it }
        // Map plus keeps the right-hand value for a duplicate key, so on a clash the later maps
        // override metrics and the base params. app_version falls back to an empty string when no
        // version name is cached.
        return params + metrics + systemInfo + consent + mapOf("app_version" to (AppVersionCache.versionName ?: ""))
    }

    @Throws(JsonSyntaxException::class)
    private fun parseManifest(json: String): ManifestDTO {
        // Returns whatever Gson maps from the JSON; malformed syntax throws the
        // JsonSyntaxException that loadManifest handles.
        return ServiceContainer.gson.fromJson(json, ManifestDTO::class.java)
    }
}
