package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal class GsonProvider {
    /**
     * Only AdFlowParams goes through StorableAdTypeAdapter; other types use Gson's default mapping.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(AdFlowParams::class.java, StorableAdTypeAdapter())
        .create()
}
