package io.tormera.sdk;

/**
 * Bridge interface for querying the SDK's enabled state.
 */
interface EnabledProviderBridge {

    /**
     * Return current state of the SDK.
     */
    String isEnabled();

}
