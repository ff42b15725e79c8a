/*
 * Key-value store that reads and writes one UsageSet per AdPickerType.
 */
package io.tormera.sdk;

public interface AdPickerStore extends KeyValueStore {
    UsageSet getAdPicker(AdPickerType adPickerType);

    void setAdPicker(AdPickerType adPickerType, UsageSet usageSet);
}
