/*
 * Mutable SDK settings in three fixed groups. Every field is @Volatile, so a value set on one
 * thread is visible to readers on any other.
 */
package io.tormera.sdk

class TormeraSettings {
    val privacy = Privacy()
    val sdk = Sdk()
    val purchase = Purchase()

    class Privacy {
        @Volatile
        var doNotSell: Boolean = false

        @Volatile
        var hasUserConsent: Boolean = false
    }

    class Sdk {
        @Volatile
        var userIdentifier: String? = null
    }

    class Purchase {
        @Volatile
        var accountIdentifier: String? = null

        @Volatile
        var profileIdentifier: String? = null
    }
}
