/*
 * Pairs a reward identifier with an advertising entry as an ad-handler target.
 */
package io.tormera.sdk

internal class RewardAdImpl(
    val rewardId: String,
    ad: Advertising
) : BaseAppTarget(ad), AdHandler
