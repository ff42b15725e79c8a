/*
 * Pairs each picker type with its own StorageKey, so banner and fullscreen usage sets are kept
 * under separate keys.
 */
package io.tormera.sdk;

public enum AdPickerType {
    BANNER(StorageKey.BANNER_AD_PICKER_STORAGE_KEY),
    FULLSCREEN(StorageKey.FULLSCREEN_AD_PICKER_STORAGE_KEY);

    public final StorageKey storageKey;

    private AdPickerType(StorageKey storageKey) {
        this.storageKey = storageKey;
    }
}
