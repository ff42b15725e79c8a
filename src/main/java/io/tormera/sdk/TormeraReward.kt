package io.tormera.sdk

/**
 * The reward ShowListener.onUserEarnedReward hands over, named by its id.
 */
data class TormeraReward(
    val id: String,
)
