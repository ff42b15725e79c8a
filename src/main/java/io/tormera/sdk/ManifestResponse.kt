/*
 * Pairs a manifest with the response code returned alongside it.
 */
package io.tormera.sdk

internal data class ManifestResponse(val responseCode: Int, val manifest: ManifestDTO)
