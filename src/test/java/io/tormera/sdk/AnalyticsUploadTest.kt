package io.tormera.sdk

import com.google.gson.JsonObject
import io.tormera.stubserver.StubAdServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {

    /**
     * The stand-in's manifest uploads normal events in batches of 3 and makes initialize_success a
     * priority (MEDIUM) event.
     */
    @Test
    fun startUploadsItsEventsInABatchAndPriorityOnesAtOnceThenClearsTheirRows() = StartedSdk().use { sdk ->
        val stored = { runBlocking { ServiceContainer.repository(sdk.activity).dataSource.getAll() }.map { it.name } }
        // The waits run in this order so that the row check comes after both uploads have arrived;
        // checked first, the rows' absence could pass before anything was stored.
        sdk.waitUntil { sdk.server.priorityUploads().any { it.body.contains("\"initialize_success\"") } }
        sdk.waitUntil { sdk.server.analyticsUploads().any { it.body.contains("\"initialize_attempt\"") } }
        sdk.waitUntil { "initialize_attempt" !in stored() && "initialize_success" !in stored() }

        val batch = sdk.server.analyticsUploads().first { it.body.contains("\"initialize_attempt\"") }
        assertEquals(StartedSdk.API_KEY, batch.header("apiKey"))
        assertTrue(batch.body, Regex("\"priority\":\"LOWEST\"").findAll(batch.body).count() >= 3)
        val priority = sdk.server.priorityUploads().first { it.body.contains("\"initialize_success\"") }
        assertTrue(priority.body, priority.body.contains("\"android_id\""))
    }

    /** An impression of a stored ad, as the ad screen records it: its AppsFlyer tracker URL is filled and sent, others stay. */
    @Test
    fun impressionPostbackIsFilledSentAndCleared() = StartedSdk().use { sdk ->
        val events = ServiceContainer.repository(sdk.activity).events
        // single fails the test unless exactly one pending segment has this id.
        val ad = ServiceContainer.repository(sdk.activity).segments.pendingSegments.single { it.id == "ad-video-store" }

        events.recordAdEvent(AdEvent.IMPRESSION, Ad(AdType.INTERSTITIAL, "object-1", ad, AdFlowParams.AutomaticFlowParams(), SegmentControlState.NOT_NEEDED, emptyMap()))

        // The trailing & ties the match to click_id=object-1 exactly, so an id such as object-10
        // would not match.
        val sent = { sdk.server.postbacks().filter { it.query.contains("click_id=object-1&") } }
        // The wait covers both the send and the removal of the sent event's row from storage.
        sdk.waitUntil { sent().isNotEmpty() && runBlocking { events.loadEvents() }.none { "appsflyer/ad-video-store" in it.url } }
        assertEquals(listOf("/postback/appsflyer/ad-video-store"), sent().map { it.path })
        // No brace left in the query means no placeholder in the URL was left unfilled.
        assertTrue(sent()[0].query, !sent()[0].query.contains("{"))
        // The other tracker URL of the same ad is still stored, since only the AppsFlyer one was
        // sent.
        assertTrue(runBlocking { events.loadEvents() }.any { "/postback/tracker/ad-video-store" in it.url })
    }

    private fun row(id: String, name: String, priority: Priority, time: Date = Date()) =
        QueuedEvent(id, name, time.formatIso8601(), "session-1", null, JsonObject(), priority)

    /** A failed priority upload is tried 3 times and keeps its rows; the next flush sends and clears them. */
    @Test
    fun failedPriorityUploadIsRetriedAndKeepsItsRows() = StandInBackend(RuntimeEnvironment.getApplication()).use { backend ->
        val rows = mutableListOf(row("m1", "retry_probe", Priority.MEDIUM))
        // All AdFlowStorage members go to the real data source except reads and deletes, which use
        // the in-memory rows, so the test sees exactly what the sender removes.
        val dataSource = object : AdFlowStorage by ServiceContainer.repository(RuntimeEnvironment.getApplication()).dataSource {
            override suspend fun getAll() = rows.toList()
            override suspend fun deleteByIds(ids: List<String>) { rows.removeAll { it.id in ids } }
        }
        val sender = MediumPriorityService(StartedSdk.API_KEY, DataSourceProvider { dataSource }, backend.http, Logger("Medium"), Dispatchers.IO)
        val attempts = { backend.server.priorityUploads().count { it.body.contains("retry_probe") } }
        // The next 3 priority uploads are answered with status 500 and an empty body.
        backend.server.answer(StubAdServer.PRIORITY_ANALYTICS_PATH, 500, "", 3)

        runBlocking { sender.flush() }
        // The three failed attempts all happen within one flush, and the row survives them.
        assertEquals(3 to 1, attempts() to rows.size)

        runBlocking { sender.flush() }
        // The 4th attempt gets the normal answer, so the row is deleted.
        assertEquals(4 to 0, attempts() to rows.size)
    }

    /** Below the limit, the normal buffer is sent early only for a HIGHEST purchase event or once the timeout has passed. */
    @Test
    fun normalBufferFlushesBelowTheLimitOnlyForPurchaseOrTimeout() {
        val context = RuntimeEnvironment.getApplication()
        // The 30 matches the 30-minute boundary that the last two checks straddle.
        val config = TrackerConfigHolder().apply { accept(TrackerConfigDTO(30, 3)) }
        val tracker = AnalyticsTracker(StartedSdk.API_KEY, ServiceContainer.repository(context), ServiceContainer.httpClient(context), config, Logger("Analytics"), Dispatchers.IO)
        val recent = row("l1", "show_attempt", Priority.LOWEST)

        // Both lists stay below the limit; HIGHEST priority alone does not flush, only the
        // purchase event does.
        assertEquals(false, tracker.shouldFlush(listOf(recent, row("h1", "show_failed", Priority.HIGHEST))))
        assertEquals(true, tracker.shouldFlush(listOf(recent, row("h2", "purchase_succeeded", Priority.HIGHEST))))
        // Rows 29 and 31 minutes old fall on either side of the 30-minute timeout.
        assertEquals(false, tracker.shouldFlush(listOf(row("l2", "show_attempt", Priority.LOWEST, Date(System.currentTimeMillis() - 29 * 60_000)))))
        assertEquals(true, tracker.shouldFlush(listOf(row("l3", "show_attempt", Priority.LOWEST, Date(System.currentTimeMillis() - 31 * 60_000)))))
    }
}
