package io.tormera.sdk;

/**
 * A ValueProvider specialised to MetaDTO, with no members of its own.
 */
public interface MetaCache extends ValueProvider<MetaDTO> {
}
