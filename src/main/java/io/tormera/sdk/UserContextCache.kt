package io.tormera.sdk

/**
 * User-context cache: the attributes given to TormeraAds.updateUserContext, kept in the prefs.
 */
internal class UserContextCache(private val storage: LocalStorage) : UserContextProvider {
    override fun get(): UserContext = storage.userContext

    fun updateUserContext(userAttributes: Map<String, Any>) {
        storage.setUserContext(UserContext(userAttributes))
    }
}
