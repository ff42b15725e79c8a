/*
 * A thin wrapper over android.util.Log.println, with a default tag per instance. Each level has
 * overloads for a plain message, an explicit tag, or a lambda. The lambda is evaluated on every
 * call, since nothing checks the level before write.
 */
package io.tormera.sdk

import android.util.Log

class Logger(val tag: String) {
    /**
     * toString() turns a null lambda result into the text "null".
     */
    private fun write(priority: Int, tag: String, message: Any?) {
        Log.println(priority, tag, message.toString())
    }

    fun v(message: String) = write(Log.VERBOSE, tag, message)
    fun v(tag: String, message: String) = write(Log.VERBOSE, tag, message)
    fun v(block: () -> Any?) = write(Log.VERBOSE, tag, block())

    fun d(message: String) = write(Log.DEBUG, tag, message)
    fun d(tag: String, message: String) = write(Log.DEBUG, tag, message)
    fun d(block: () -> Any?) = write(Log.DEBUG, tag, block())
    fun d(tag: String, block: () -> Any?) = write(Log.DEBUG, tag, block())

    /**
     * Writes an empty DEBUG line; the throwable overload writes the stack trace at DEBUG, not
     * ERROR.
     */
    fun log() = write(Log.DEBUG, tag, "")
    fun log(throwable: Throwable) = write(Log.DEBUG, tag, Log.getStackTraceString(throwable))

    fun i(message: String) = write(Log.INFO, tag, message)
    fun i(block: () -> Any?) = write(Log.INFO, tag, block())

    fun w(message: String) = write(Log.WARN, tag, message)
    fun w(block: () -> Any?) = write(Log.WARN, tag, block())

    fun e(message: String) = write(Log.ERROR, tag, message)
    fun e(block: () -> Any?) = write(Log.ERROR, tag, block())
}

/**
 * A tag built from the class's simple name through ClassNameUtil.
 */
fun logTag(clazz: Class<*>): String = ClassNameUtil.getSimpleClassName(clazz)
