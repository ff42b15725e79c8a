package io.tormera.sdk;

/**
 * A Consumer of ManifestDto under its own name. It adds no methods.
 */
public interface ResultListener extends Consumer<ManifestDTO> {
}
