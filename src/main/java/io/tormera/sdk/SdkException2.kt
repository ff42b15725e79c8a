package io.tormera.sdk

/**
 * Carries only a message, with no cause attached.
 */
class SdkException2(message: String) : Exception(message)
