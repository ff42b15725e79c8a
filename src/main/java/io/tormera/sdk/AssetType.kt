package io.tormera.sdk

/**
 * The two billing kinds of a product: one-time (CONSUMABLE) and subscription (AUTO_RENEWABLE).
 */
enum class AssetType {
    CONSUMABLE,
    AUTO_RENEWABLE;

    val value: String = name.lowercase()
}
