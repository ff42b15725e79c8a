/*
 * Holds an asset's id and source with a string-valued Result.
 */
package io.tormera.sdk

internal data class LocalAsset(val id: String, val source: String, val state: Result<String>)
