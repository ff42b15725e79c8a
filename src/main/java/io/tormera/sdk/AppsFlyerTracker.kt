/*
 * Sends an HTTP postback for each stored event whose URL mentions appsflyer, filling device and
 * click placeholders into that URL first. An event is removed from the repository once its request
 * completes without throwing. trackAppsFlyerEvents filters the list, then launches one job on the
 * given dispatcher. That job runs every postback concurrently and waits for all of them.
 */
package io.tormera.sdk

import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AppsFlyerTracker(
    private val idProvider: SdkComponents,
    private val httpClient: RequestExecutor,
    private val repository: EventsProvider,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : AdTracker {

    override fun isAppsFlyerUrl(url: String): Boolean {
        // The match ignores case and position, and it is the same test the filter in
        // trackAppsFlyerEvents applies.
        return url.containsCaseInsensitive("appsflyer")
    }

    override fun buildReferrerParams(objectId: String): Map<String, String> {
        // The value already carries a URL-encoded "=" (%3D), so the object id goes straight after
        // the prefix; for example, id 42 gives "af_ref%3Dexamplesdk_int_42".
        return mapOf("referrer" to "af_ref%3Dexamplesdk_int_${objectId}")
    }

    override suspend fun trackAppsFlyerEvents(events: List<Event>): Job? {
        logger.d("Tracker: Looking for AppsFlyer events")
        val appsFlyerEvents = events.filter { it.url.containsCaseInsensitive("appsflyer") }
        // Returning null instead of a Job lets the caller tell that nothing was launched.
        if (appsFlyerEvents.isEmpty()) {
            logger.d("Tracker: No AppsFlyer events to send")
            return null
        }

        // A fresh scope on each call is not tied to the caller, so the returned Job is the only
        // handle for waiting on or cancelling these postbacks.
        return CoroutineScope(dispatcher).launch {
            logger.d("Tracker: Sending AppsFlyer postbacks")
            appsFlyerEvents.map { event ->
                async(dispatcher) {
                    sendPostback(event)
                }
            }.awaitAll()
            logger.d("Tracker: AppsFlyer postbacks finished")
        }
    }

    private suspend fun sendPostback(event: Event) {
        logger.d("Tracker: Sending postback for event ${event.id}")
        val gaid = idProvider.advertising.name
        val androidId = idProvider.android.androidId

        // When the payload is not JSON or lacks event_object_id, the click id is empty, so
        // {click_id} is replaced with nothing.
        val clickId = try {
            val jsonObject = JSONObject(event.payload)
            jsonObject.getString("event_object_id")
        } catch (e: Exception) {
            ""
        }

        // {gaid} and {adv_id} both receive the same advertising value.
        val replacements = mapOf(
            "{device_model}" to DeviceInfo.deviceModel,
            "{os_version}" to Build.VERSION.RELEASE.toString(),
            "{gaid}" to gaid,
            "{adv_id}" to gaid,
            "{click_id}" to clickId,
            "{android_id}" to androidId,
        )
        val finalUrl = buildPostbackUrl(event.url, replacements)

        try {
            val request = HttpRequest.Builder(finalUrl).build()
            httpClient.execute(request)
            logger.d("Tracker: Postback success for event ${event.id}")
            // This line is reached only when execute did not throw, so a failed event stays in the
            // repository.
            repository.events.clearIds(listOf(event.id))
        } catch (e: Exception) {
            logger.e("Tracker: Postback failed for event ${event.id}")
        }
    }

}
