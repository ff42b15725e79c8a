package io.tormera.sdk;

/**
 * A Consumer of ManifestDTO under its own name. It adds no methods.
 */
public interface ManifestConsumer extends Consumer<ManifestDTO> {
}
