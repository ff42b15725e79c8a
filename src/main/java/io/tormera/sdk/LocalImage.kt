/*
 * Pairs an image source with the Result of loading it, equal only when both source and result
 * match.
 */
package io.tormera.sdk

internal class LocalImage(
    val source: String,
    val result: Result<Any?>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalImage) return false

        if (source != other.source) return false
        // Failures compare their exceptions with equals, which is identity unless the exception
        // type overrides it.
        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        var hash = source.hashCode()
        hash = 31 * hash + result.hashCode()
        return hash
    }

    override fun toString(): String {
        return "LocalImage(source=$source, result=$result)"
    }
}
