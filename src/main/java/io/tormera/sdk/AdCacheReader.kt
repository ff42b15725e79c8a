package io.tormera.sdk

/**
 * In-memory cache of the stored ads, kept in step with the database by AdvertisingRepository.
 */
internal interface AdCacheReader {

    val ads: List<Advertising>

    fun insertAll(data: List<Advertising>)

    fun removeAll(data: List<Advertising>)

    fun clear()
}
