/*
 * Callbacks for an ad show: completion or failure, user action, impression, playback progress and
 * earned reward.
 */
package io.tormera.sdk

interface ShowListener {
    fun onShowCompleted()

    fun onShowFailed(error: ShowError)

    fun onShowAction(adInfo: TormeraAdInfo)

    fun onShowImpression(impressionId: String)

    fun onShowPlaybackEvent(event: PlaybackEvent)

    fun onUserEarnedReward(reward: TormeraReward)
}
