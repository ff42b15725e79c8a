package io.tormera.sdk

import android.media.MediaCodecList

/**
 * The media types (MIME) the device can decode, sent with the manifest request so that only
 * playable ads come back.
 */
internal class ProductFormats {
    enum class Format(val mimePrefix: String) {
        VIDEO("video/"),
        AUDIO("audio/"),
    }

    fun formatsFor(format: Format): List<String> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder }
            .flatMap { it.supportedTypes.asList() }
            .filter { it.startsWith(format.mimePrefix) }
            .distinct()
}
