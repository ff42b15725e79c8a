package io.tormera.sdk;

/**
 * Stores a ManifestDTO but returns a ManifestConfig, so reads and writes use different types.
 */
public interface ManifestHolder extends KeyValueStore {
    void setManifest(ManifestDTO manifestDto);

    ManifestConfig getManifest();
}
