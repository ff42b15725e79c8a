/*
 * Provider interface that fixes the value type to TrackerConfigDTO.
 */
package io.tormera.sdk;

public interface TrackerConfigProvider extends ValueProvider<TrackerConfigDTO> {
}
