/*
 * Records the install referrer once. start() connects a referrer client with this object as its
 * listener. The setup callback reads the referrer on ioDispatcher and stores it as an analytics
 * event, and a flag saved in generalStorage stops later start() calls. retryCount is shared by
 * both callbacks, which bounds how often the connection is reopened.
 */
package io.tormera.sdk

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InstallReferrerHandler(
    private val context: Context,
    private val generalStorage: SettingsProvider,
    private val repository: AdFlowStorage,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : InstallReferrerStateListener {

    /**
     * This is a getter, so each launch gets a new scope on ioDispatcher with no shared parent job.
     */
    private val scope get() = CoroutineScope(ioDispatcher)
    private val maxRetries = 3
    private var retryCount = 0

    // Assigned by start() before the connection is started.
    lateinit var referrerClient: InstallReferrerClient

    fun start() {
        if (generalStorage.loadData().isInstallReferrerTracked) return
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(this)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        scope.launch {
            logger.d("onInstallReferrerSetupFinished - responseCode = $responseCode")

            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    val rawReferrer = referrerClient.installReferrer.installReferrer

                    repository.trackEvent(
                        AnalyticEventMeta(
                            payload = mapOf("referrer" to rawReferrer),
                            name = "install_referrer_success"
                        )
                    )
                } catch (exception: Exception) {
                    logger.log(exception)
                }
            }

            // Only OK and FEATURE_NOT_SUPPORTED are final; any other code leaves the flag unset,
            // so a later start() tries again. On OK the flag is set even if reading the referrer
            // above threw.
            if ((responseCode == InstallReferrerClient.InstallReferrerResponse.OK) ||
                (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED)
            ) {
                val data = generalStorage.loadData()
                data.isInstallReferrerTracked = true
                generalStorage.saveData(data)

                // Setting the count to the limit means the next disconnect raises it to 4, which
                // exceeds maxRetries, so the connection is ended instead of reopened.
                retryCount = maxRetries

                referrerClient.endConnection()
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        logger.d("onInstallReferrerServiceDisconnected")

        // Starting from 0, the first three disconnects reconnect (counts 1, 2, 3) and the fourth
        // ends the connection; start() never resets the count.
        retryCount++

        if (retryCount <= maxRetries) {
            referrerClient.startConnection(this)
        } else {
            referrerClient.endConnection()
        }
    }
}
