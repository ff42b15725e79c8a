package io.tormera.sdk

internal class AuthStateStore(
    storage: StorageProvider,
) : ObserverRegistry<ManifestDto>(
    logger = ClassLogger(tagOf(AuthStateStore::class.java)),
), Listener {

    var sessionActive = false
        private set
    val clientState = ClientStateHolder.instance()
    val accountState = TrackerConfigHolder()
    val sessionIdState = ValueHolder()

    /**
     * The stored manifest is applied at construction, so the holders reflect it before any update
     * arrives.
     */
    init {
        val config = storage.manifest
        onChanged(config?.manifest)
    }

    override fun onChanged(value: ManifestDto?) {
        sessionIdState.value.set(value?.token)
        clientState.state.set(value?.meta)
        accountState.value.set(value?.config?.tracker)
        // A null manifest clears token, meta and tracker and marks the session inactive.
        sessionActive = value != null
        observers.values.forEach { observer ->
            observer.invoke(value)
        }
    }
}
