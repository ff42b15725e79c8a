/*
 * An Exception subclass that carries only a message, with no cause attached.
 */
package io.tormera.sdk

class BillingException(message: String) : Exception(message)
