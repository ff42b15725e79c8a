package io.tormera.sdk

enum class ProductType {
    /**
     * The IAP can be purchased many times.
     */
    CONSUMABLE,

    /**
     * IAP can be purchased only once.
     */
    NON_CONSUMABLE,

    /**
     * A type of subscription that auto-renews.
     */
    AUTO_RENEWABLE,

    /**
     * A type of subscription that doesn't auto-renew.
     */
    NON_RENEWING;
    /**
     * Lowercase constant name, e.g. AUTO_RENEWABLE gives "auto_renewable".
     */
    val value: String = name.lowercase()

    /**
     * Both one-time kinds map to CONSUMABLE and both subscription kinds to AUTO_RENEWABLE.
     */
    val toBillingType: AssetType get() = when (this) {
        CONSUMABLE, NON_CONSUMABLE -> AssetType.CONSUMABLE
        AUTO_RENEWABLE, NON_RENEWING -> AssetType.AUTO_RENEWABLE
    }

    companion object
}
