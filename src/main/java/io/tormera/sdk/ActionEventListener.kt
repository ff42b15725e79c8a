/*
 * Stores each analytics event raised during a purchase, tagged with the reward's ad fields,
 * through the handler's repository data source.
 */
package io.tormera.sdk

internal class ActionEventListener(
    private val handler: MonetizationActionHandler,
    private val reward: Reward
) : ((AnalyticEventMeta) -> Unit) {

    /**
     * Every event is saved with ConnectionState.OFFLINE and both trailing arguments null, whatever
     * the event.
     */
    override fun invoke(event: AnalyticEventMeta) {
        handler.repository
            .getDataSource()
            .saveEvent(
                event,
                reward.adType,
                reward.advertising,
                reward.id,
                reward.adFlowSource,
                reward.segmentControlState,
                ConnectionState.OFFLINE,
                null,
                null
            )
    }
}
