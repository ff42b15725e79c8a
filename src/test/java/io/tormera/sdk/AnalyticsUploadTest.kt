package io.tormera.sdk

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private lateinit var context: Context
    private lateinit var backend: StandInBackend

    /** Stored analytics rows, as the database would give them. */
    private val rows = mutableListOf<QueuedEvent>()

    private val storage = object : AdFlowStorage {
        override fun saveSession(
            event: AnalyticEventMeta, adType: AdType?, ad: Advertising?, placement: String?,
            adFlowParams: AdFlowParams?, segmentControlState: SegmentControlState?,
            connectionState: ConnectionState?, adFormat: AdFormat?, extra: Map<String, Any>?,
        ) = Unit
        override fun updateSession(event: AnalyticEventMeta, adType: AdType?, connectionState: ConnectionState?) = Unit
        override fun trackEvent(event: AnalyticEventMeta, ad: Ad?, connectionState: ConnectionState?, adFormat: AdFormat?) = Unit
        override fun removeUnit(adType: AdType) = Unit
        override fun clearSessions() = Unit
        override fun attachFlowSource(adType: AdType, adFlowSource: AdFlowParams) = Unit
        override suspend fun getAll(): List<QueuedEvent> = synchronized(rows) { rows.toList() }
        override suspend fun deleteByIds(ids: List<String>) {
            synchronized(rows) { rows.removeAll { it.id in ids } }
        }
        override fun schedule(action: () -> Unit) = BlockHolder {}
        override fun release() = Unit
    }
    private val repository = DataSourceProvider { storage }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        backend = StandInBackend(context)
    }

    @After
    fun tearDown() {
        backend.close()
    }

    private fun row(id: String, name: String, priority: Priority) = QueuedEvent(
        id, name, Date().formatIso8601(), "session-1", "cookie-1",
        JsonObject().apply { addProperty("source", "online") }, priority,
    )

    @Test
    fun priorityEventIsSentAtOnceAndItsRowCleared() = runBlocking {
        rows += row("m1", "show_impression", Priority.MEDIUM)
        rows += row("l1", "show_attempt", Priority.LOWEST)

        MediumPriorityService("ABCDEFGHIJKLMNOP", repository, backend.http, Logger("Medium"), Dispatchers.IO).flush()

        val upload = backend.server.priorityUploads().single()
        assertEquals("ABCDEFGHIJKLMNOP", upload.header("apiKey"))
        assertTrue(upload.body, upload.body.contains("\"show_impression\""))
        assertTrue(upload.body, !upload.body.contains("\"show_attempt\""))
        assertEquals(listOf("l1"), rows.map { it.id })
    }

    @Test
    fun batchIsUploadedWhenTheLimitIsReachedAndRowsAreCleared() = runBlocking {
        val config = TrackerConfigHolder().apply { accept(TrackerConfigDTO(30, 3)) }
        val tracker = AnalyticsTracker("ABCDEFGHIJKLMNOP", repository, backend.http, config, Logger("Analytics"), Dispatchers.IO)
        rows += row("l1", "initialize_attempt", Priority.LOWEST)
        rows += row("l2", "show_attempt", Priority.LOWEST)

        tracker.flush()
        assertTrue(backend.server.analyticsUploads().isEmpty())

        rows += row("l3", "show_complete", Priority.LOWEST)
        tracker.flush()

        val upload = backend.server.analyticsUploads().single()
        listOf("initialize_attempt", "show_attempt", "show_complete").forEach {
            assertTrue(upload.body, upload.body.contains("\"$it\""))
        }
        assertTrue(rows.isEmpty())
    }

    @Test
    fun appsFlyerPostbackIsFilledSentAndCleared() = runBlocking {
        val cleared = mutableListOf<String>()
        val events = object : EventService {
            override suspend fun loadEvents(): List<Event> = emptyList()
            override suspend fun clearIds(ids: List<String>) {
                cleared += ids
            }
            override fun showAd(
                adEvent: AdEvent, adType: AdType?, advertising: Advertising?, objectId: String?,
                flowParams: AdFlowParams?, segmentControlState: SegmentControlState?,
                connectionState: ConnectionState?, adFormat: AdFormat?, extra: Map<String, Any>?,
            ) = Unit
            override fun show(eventName: AdEvent, ad: Ad, connectionState: ConnectionState?, showOptions: AdFormat?) = Unit
            override fun schedule(action: () -> Unit) = BlockHolder {}
            override fun release() = Unit
        }
        val ids = SdkComponents().apply {
            advertising = ContextHolder(context)
            android = AndroidInfo(context)
        }
        val tracker = AppsFlyerTracker(ids, backend.http, EventsProvider { events }, Logger("Tracker"), Dispatchers.IO)
        val postback = Event(
            "e1",
            "https://tracker.appsflyer.example/postback/appsflyer/ad-1?click_id={click_id}&os={os_version}",
            "{\"event_object_id\":\"object-1\"}",
            AdEvent.IMPRESSION,
        )
        val other = Event("e2", "https://tracker.other.example/postback/other/ad-1", "{}", AdEvent.IMPRESSION)

        tracker.trackAppsFlyerEvents(listOf(postback, other))!!.join()

        val sent = backend.server.postbacks().single()
        assertEquals("/postback/appsflyer/ad-1", sent.path)
        assertTrue(sent.query, sent.query.startsWith("click_id=object-1&os="))
        assertTrue(sent.query, !sent.query.contains("{"))
        assertEquals(listOf("e1"), cleared)
    }
}
