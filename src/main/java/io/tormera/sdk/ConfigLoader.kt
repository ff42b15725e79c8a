package io.tormera.sdk

/**
 * User-context cache: the attributes given to TormeraAds.updateUserContext, kept in the prefs.
 */
internal class ConfigLoader(private val storage: LocalStorage) : UserContextCallback {
    override fun get(): UserContext = storage.userContext

    fun updateUserContext(userAttributes: Map<String, Any>) {
        storage.setUserContext(UserContext(userAttributes))
    }
}
