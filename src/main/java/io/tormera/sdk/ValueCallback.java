package io.tormera.sdk;

/**
 * A ValueProvider specialised to MetaDto, with no members of its own.
 */
public interface ValueCallback extends ValueProvider<MetaDTO> {
}
