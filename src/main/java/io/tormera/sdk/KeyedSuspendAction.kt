/*
 * Running the action passes its stored key to the owner cache's addUnique.
 */
package io.tormera.sdk

public class KeyedSuspendAction internal constructor(
    private val owner: InAppPurchaseManager,
    private val key: String,
) {
    public suspend fun run() {
        owner.cache.addUnique(key)
    }
}
