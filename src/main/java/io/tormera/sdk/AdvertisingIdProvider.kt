package io.tormera.sdk

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Gives the advertising id (GAID) as its name. The id is read once in the background from Google
 * Play services; until then, and without Play services, the name is "".
 */
internal class AdvertisingIdProvider(private val context: Context) : NameProvider {

    @Volatile
    private var gaid: String? = null

    init {
        CoroutineScope(Dispatchers.IO).launch {
            gaid = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun getName(): String = gaid ?: ""
}
