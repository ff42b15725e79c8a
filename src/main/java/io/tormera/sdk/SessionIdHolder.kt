/*
 * Each instance creates one UUID at construction and keeps it as its fixed session id.
 */
package io.tormera.sdk

class SessionIdHolder {
    val sessionId: String = UuidGenerator.instance.generateUuid().toString()
}
