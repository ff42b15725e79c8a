/*
 * Holds the session manifest: each accept spreads its token, meta and tracker config into holders,
 * records whether a session exists, then notifies every observer.
 */
package io.tormera.sdk

internal class AuthStateStore(
    storage: LocalStorage,
) : ObserverRegistry<ManifestDTO?>(
    logger = Logger(logTag(AuthStateStore::class.java)),
), ManifestConsumer {

    var sessionActive = false
        private set
    val clientState = MetaHolder.getInstance()
    val trackerConfigState = TrackerConfigHolder()
    val sessionIdState = ValueHolder()

    /**
     * Seeds the holders from the stored manifest; if none is stored they are cleared and
     * sessionActive stays false.
     */
    init {
        accept(storage.manifest?.manifest)
    }

    override fun accept(value: ManifestDTO?) {
        sessionIdState.value.set(value?.token)
        clientState.state.set(value?.meta)
        trackerConfigState.value.set(value?.config?.tracker)
        sessionActive = value != null
        observers.values.forEach { observer ->
            observer.invoke(value)
        }
    }
}
