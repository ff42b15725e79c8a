package io.tormera.sdk

import java.io.File

/**
 * Gives the players their asset location: baseUrl is the asset directory as a file: URI.
 */
internal class AdPlayerFactory(rootPath: String) {
    val baseUrl: String = File(rootPath).toURI().toString().trimEnd('/')
}
