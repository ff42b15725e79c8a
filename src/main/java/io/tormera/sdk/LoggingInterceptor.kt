package io.tormera.sdk

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request's method and URL and the status code of its answer.
 */
internal object LoggingInterceptor : Interceptor {

    private val logger = Logger(LoggingInterceptor::class.java.simpleName)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.d("--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        logger.d("<-- ${response.code} ${request.url}")
        return response
    }
}
