/*
 * Kinds of network connection the SDK distinguishes, plus UNKNOWN.
 */
package io.tormera.sdk

enum class NetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    UNKNOWN,
}
