/*
 * Marks each entity as install-opportunity tracked, then inserts it through the handler's entry
 * provider, in list order.
 */
package io.tormera.sdk

internal class ItemDispatcher(private val items: List<Entity>, private val monetization: BaseMonetizationHandler) {

    suspend fun dispatch() {
        items.forEach {
            it.wasInstallOpportunityTracked = true
            // The flag is set before the insert, so the inserted entity already carries it.
            monetization.entryProvider.get().insertEntry(it)
        }
    }
}
