/*
 * Gives a class's Kotlin simple name; the !! throws for anonymous classes.
 */
package io.tormera.sdk

object ClassNameUtil {
    @JvmStatic
    fun getSimpleClassName(clazz: Class<*>): String {
        return clazz.kotlin.simpleName!!
    }
}
