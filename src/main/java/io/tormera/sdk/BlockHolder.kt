/*
 * Mutable holder that lets a shared callback be replaced later.
 */
package io.tormera.sdk

internal class BlockHolder(var block: () -> Unit)
