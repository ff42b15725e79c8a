/*
 * Holds the SDK's process-wide services and builds each one on first request. Every getter in
 * ServiceFactory follows one double-checked pattern: a volatile field is read without locking, and
 * only when it is null is the shared lock taken, the field checked again and a new instance built
 * and stored. Getters call one another to supply dependencies, so one request can build a chain of
 * services. JVM monitors are reentrant, so these nested calls inside the same lock do not block.
 * The ServiceContainer accessors simply forward to the single ServiceFactory.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import androidx.room.Room
import com.google.gson.Gson
import io.tormera.sdk.Migrations.migration1To2
import io.tormera.sdk.Migrations.migration2To3
import io.tormera.sdk.Migrations.migration3To4
import io.tormera.sdk.Migrations.migration4To5
import io.tormera.sdk.Migrations.migration5To6
import io.tormera.sdk.Migrations.migration6To7
import io.tormera.sdk.Migrations.migration7To8
import io.tormera.sdk.internal.monitor.AppStateMonitor
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

object ServiceContainer {

    /**
     * Captured once when this object is first initialised, on the elapsedRealtime clock
     * (milliseconds since boot, counting deep sleep), and passed to initServices as the app start
     * point.
     */
    val appStartTime: Long = SystemClock.elapsedRealtime()
    val tormeraSettings = TormeraSettings()

    internal val serviceFactory: ServiceFactory = ServiceFactory()

    /**
     * The one monitor guarding every service creation below; all getters share it, so only one
     * service is built at a time across threads.
     */
    private val lock = Any()

    @Volatile
    private var prefsStore: LocalStorage? = null

    @Volatile
    private var sdkComponents: SdkComponents? = null

    @Volatile
    private var serverTimeSync: ServerTimeSync? = null

    @Volatile
    private var database: ServiceRegistry? = null

    @Volatile
    private var connectionManager: NetworkMonitor? = null

    @Volatile
    private var capabilitiesCache: CapabilitiesCache? = null

    @Volatile
    private var authStateStore: AuthStateStore? = null

    @Volatile
    private var purchaseCache: PurchaseCache? = null

    @Volatile
    private var billingConfigManager: BillingConfigManager? = null

    @Volatile
    private var userContextCache: UserContextCache? = null

    @Volatile
    private var httpService: RequestExecutor? = null

    @Volatile
    private var configReader: ConfigReader? = null

    @Volatile
    private var userContextMonitor: UnitTask? = null

    @Volatile
    private var sessionDepthCache: EventTrackerImpl? = null

    @Volatile
    private var batteryMonitor: BatteryMonitor? = null

    @Volatile
    private var activePurchaseSyncer: ActivePurchaseSyncer? = null

    /**
     * Built on first access under lazy's default synchronized mode, apart from the lock-guarded
     * fields.
     */
    internal val appStateMonitor: AppStateMonitor by lazy {
        AppStateMonitor(Logger(AppStateMonitor::class.simpleName!!))
    }

    /**
     * Also created lazily; ServiceFactory reads it through its scope property, so every caller
     * gets the same SharedScope.
     */
    private val sharedScope: SharedScope by lazy { SharedScope() }
    /**
     * A ConcurrentLinkedQueue, so threads can add and poll subscriptions without the container's
     * lock; as a public var, the reference itself can also be reassigned.
     */
    var pendingCallbacks: ConcurrentLinkedQueue<ObserverRegistry.Subscription> = ConcurrentLinkedQueue<ObserverRegistry.Subscription>()
    val gson: Gson = Gson()

    /**
     * Each accessor forwards to the matching getter in serviceFactory, so the Context is only used
     * when the service does not exist yet; later calls return the first instance whatever context
     * they pass.
     */
    internal fun repository(context: Context) = serviceFactory.getDatabase(context)
    internal fun idProvider(context: Context) = serviceFactory.getSdkComponents(context)
    internal fun connectionManager(context: Context) = serviceFactory.getConnectionManager(context)
    internal fun batteryMonitor(context: Context) = serviceFactory.getBatteryMonitor(context)
    internal fun monotonicClock(context: Context) = serviceFactory.getServerTimeSync(context)
    internal fun httpClient(context: Context) = serviceFactory.getHttpService(context)
    internal fun storage(context: Context) = serviceFactory.getPrefsStore(context)
    internal fun purchaseCache(context: Context) = serviceFactory.getPurchaseCache(context)
    internal fun manifestCache(context: Context) = serviceFactory.getAuthStateStore(context)
    internal fun configProvider(context: Context) = serviceFactory.getConfigReader(context)
    internal fun billingConfigCache(context: Context) = serviceFactory.getBillingConfigManager(context)
    internal fun activePurchasesCache(context: Context) = serviceFactory.getActivePurchaseSyncer(context)
    internal fun capabilitiesCache(context: Context) = serviceFactory.getCapabilitiesCache(context)
    internal fun userContextCache(context: Context) = serviceFactory.getUserContextCache(context)
    internal fun sessionDepthCache(context: Context) = serviceFactory.getSessionDepthCache(context)
    /**
     * Needs no Context because the UnitTask is built from a Logger alone.
     */
    internal fun userContextMonitor() = serviceFactory.getUserContextMonitor()

    /**
     * Holds no state of its own: every getter reads and writes the enclosing object's fields under
     * its lock.
     */
    internal class ServiceFactory {

        // A getter, not a stored value: each read goes to the container's lazy sharedScope.
        private val scope: SharedScope
            get() = ServiceContainer.sharedScope

        fun getSharedScope(): SharedScope = scope

        fun getPrefsStore(context: Context): LocalStorage {
            // The second null check inside synchronized stops two threads that both saw null from
            // each building a store.
            return prefsStore ?: synchronized(lock) {
                // Stored state lives in the preferences file named "Tormera". A different name
                // would open another file, and earlier values would not be found.
                prefsStore ?: SharedPreferencesStorage(
                    preferences = context.getSharedPreferences(
                        "Tormera",
                        Context.MODE_PRIVATE
                    ),
                    logger = Logger(SharedPreferencesStorage::class.simpleName!!)
                ).also { prefsStore = it }
            }
        }

        fun getSdkComponents(appContext: Context): SdkComponents {
            return sdkComponents ?: synchronized(lock) {
                // init runs before the field is set, so the unlocked read never returns a
                // SdkComponents that is not yet initialised.
                sdkComponents ?: SdkComponents().apply {
                    // Preferences are created first if needed, since init receives them.
                    init(appContext, getPrefsStore(appContext))
                    sdkComponents = this
                }
            }
        }

        fun getServerTimeSync(appContext: Context): ServerTimeSync {
            return serverTimeSync ?: synchronized(lock) {
                // The HTTP service is resolved first as a constructor argument, and that may in
                // turn create the network monitor and start it.
                serverTimeSync ?: ServerTimeSync(
                    getPrefsStore(appContext),
                    getHttpService(appContext),
                    Dispatchers.IO,
                    Logger(ServerTimeSync::class.simpleName!!),
                    TimeProvider
                ).also {
                    serverTimeSync = it
                }
            }
        }

        fun getUserContextMonitor(): UnitTask {
            return userContextMonitor ?: synchronized(lock) {
                userContextMonitor ?: UnitTask(Logger(UnitTask::class.simpleName!!))
                    .also { userContextMonitor = it }
            }
        }

        fun getSessionDepthCache(context: Context): EventTrackerImpl {
            return sessionDepthCache ?: synchronized(lock) {
                // Depends on the config reader, which needs the auth state store, which needs
                // preferences; asking for this one may build all three.
                sessionDepthCache ?: EventTrackerImpl(
                    getConfigReader(context)
                ).also { sessionDepthCache = it }
            }
        }

        fun getHttpService(context: Context): RequestExecutor {
            return httpService ?: synchronized(lock) {
                // run keeps the whole construction inside the null branch, so nothing is built
                // when another thread got there first.
                httpService ?: run {
                    // The same monitor goes to ConnectivityInterceptor and to ApiClient, so both
                    // see one network state.
                    val connectionManager = getConnectionManager(context)
                    val logger = Logger(ApiClient::class.simpleName!!)
                    // callTimeout bounds the whole call, including retries and redirects, so no
                    // request runs past 60 seconds. Application interceptors run in the order
                    // added, so LoggingInterceptor sees the request as ConnectivityInterceptor passes it
                    // on.
                    val okhttp = OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .callTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(ConnectivityInterceptor(connectionManager))
                        .addInterceptor(LoggingInterceptor)
                        .build()
                    ApiClient(connectionManager, logger, okhttp).also {
                        httpService = it
                    }
                }
            }
        }

        fun getUserContextCache(appContext: Context): UserContextCache {
            return userContextCache ?: synchronized(lock) {
                userContextCache ?: UserContextCache(
                    getPrefsStore(appContext)
                ).also { userContextCache = it }
            }
        }

        fun getBillingConfigManager(context: Context): BillingConfigManager {
            return billingConfigManager ?: synchronized(lock) {
                // Gets the purchase cache, created from preferences if absent, along with the IO
                // dispatcher.
                billingConfigManager ?: BillingConfigManager(
                    purchaseCache = getPurchaseCache(context),
                    logger = Logger(BillingConfigManager::class.simpleName!!),
                    ioDispatcher = Dispatchers.IO,
                ).also { billingConfigManager = it }
            }
        }

        fun getCapabilitiesCache(context: Context): CapabilitiesCache {
            return capabilitiesCache ?: synchronized(lock) {
                // Uses the same network monitor as the HTTP client, so creating it may start
                // network monitoring.
                capabilitiesCache ?: CapabilitiesCache(
                    getConnectionManager(context),
                    Dispatchers.IO
                ).also { capabilitiesCache = it }
            }
        }

        fun getBatteryMonitor(context: Context): BatteryMonitor {
            return batteryMonitor ?: synchronized(lock) {
                batteryMonitor ?: BatteryMonitor(Logger(BatteryMonitor::class.simpleName!!))
                    .also {
                        // The context, dispatcher and callback are all set before the instance is
                        // published. No thread can obtain a BatteryMonitor without them.
                        it.context = context
                        // The dispatcher is Main, unlike the IO dispatcher several other services
                        // receive here.
                        it.dispatcher = Dispatchers.Main
                        // The callback is built with the monitor itself, so it holds a reference
                        // back to its owner.
                        it.callback = BatteryMonitor.Callback(it)
                        batteryMonitor = it
                    }
            }
        }

        fun getActivePurchaseSyncer(context: Context): ActivePurchaseSyncer {
            return activePurchaseSyncer ?: synchronized(lock) {
                // Shares the purchase cache with BillingConfigManager, since both getters return
                // the one cached instance.
                activePurchaseSyncer ?: ActivePurchaseSyncer(
                    getPurchaseCache(context),
                    Logger(ActivePurchaseSyncer::class.simpleName!!),
                    Dispatchers.IO
                ).also { activePurchaseSyncer = it }
            }
        }

        fun getAuthStateStore(context: Context): AuthStateStore {
            return authStateStore ?: synchronized(lock) {
                // Needs only preferences; the config reader and the event priority resolver both
                // read its clientState.
                authStateStore ?: AuthStateStore(getPrefsStore(context)).also { authStateStore = it }
            }
        }

        fun getConfigReader(context: Context): ConfigReader {
            return configReader ?: synchronized(lock) {
                // clientState is read once here and passed in, so the reader keeps whatever object
                // that property returned at creation.
                configReader ?: ConfigReader(
                    getAuthStateStore(context).clientState
                ).also { configReader = it }
            }
        }

        fun getPurchaseCache(context: Context): PurchaseCache {
            return purchaseCache ?: synchronized(lock) {
                // Built on the shared preferences store, like the user context cache and auth
                // state store.
                purchaseCache ?: PurchaseCache(
                    getPrefsStore(context)
                ).also { purchaseCache = it }
            }
        }

        fun getConnectionManager(context: Context): NetworkMonitor {
            return connectionManager ?: synchronized(lock) {
                connectionManager ?: NetworkMonitor(
                    Logger(NetworkMonitor::class.simpleName!!),
                    Dispatchers.IO
                )
                    .also {
                        // startMonitoring runs before the field is published, so every caller that
                        // gets the monitor gets one that is already monitoring.
                        it.startMonitoring(context)
                        connectionManager = it
                    }
            }
        }

        fun getDatabase(context: Context): ServiceRegistry {
            return database ?: synchronized(lock) {
                database ?: run {
                    // The database file is named "tormera". build() does not open it; Room applies
                    // the registered migrations in sequence when an older file is first opened, so
                    // for example a version 5 database passes through migration5To6, then
                    // migration6To7, then migration7To8. Each step is a separate registered
                    // migration, so a schema change needs its own entry added to this list.
                    val tormeraDatabase = Room.databaseBuilder(
                        context,
                        TormeraDatabase::class.java,
                        "tormera",
                    ).addMigrations(
                        migration1To2,
                        migration2To3,
                        migration3To4,
                        migration4To5,
                        migration5To6,
                        migration6To7,
                        migration7To8,
                    ).build()
                    // initServices receives services from most of the other getters, so the first
                    // repository request builds most of the container; it runs before the field is
                    // set, so no caller sees an uninitialised registry.
                    ServiceRegistry(Logger(ServiceRegistry::class.simpleName!!)).apply {
                        initServices(
                            appStartTime,
                            context,
                            tormeraDatabase,
                            getPrefsStore(context),
                            getSdkComponents(context),
                            ReasonRuleBuilder(getConfigReader(context)),
                            createAnalyticsParamsBuilder(context),
                            getSessionDepthCache(context),
                            EventPriorityResolver(getAuthStateStore(context).clientState),
                        )
                    }.also {
                        database = it
                    }
                }
            }
        }

        // This result is not cached, and each call builds a new AnalyticsParamsBuilder from the shared
        // services. It is only called from getDatabase, so one is made per repository.
        private fun createAnalyticsParamsBuilder(
            context: Context,
        ): AnalyticsParamsBuilder {
            val serverTimeSync = getServerTimeSync(context)
            val sdkComponents = getSdkComponents(context)
            val connectionManager = getConnectionManager(context)
            val batteryMonitor = getBatteryMonitor(context)
            // getAuthStateStore is called twice, but both calls return the same cached store, so
            // clientState and sessionIdState come from one instance.
            val clientState = getAuthStateStore(context).clientState
            val sessionIdState = getAuthStateStore(context).sessionIdState
            val billingConfigManager = getBillingConfigManager(context)
            return AnalyticsParamsBuilder(
                serverTimeSync,
                sdkComponents,
                connectionManager,
                batteryMonitor,
                clientState,
                sessionIdState,
                billingConfigManager,
            )
        }
    }
}
