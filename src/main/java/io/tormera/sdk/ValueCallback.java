package io.tormera.sdk;

/**
 * A ValueProvider specialised to MetaDTO, with no members of its own.
 */
public interface ValueCallback extends ValueProvider<MetaDTO> {
}
