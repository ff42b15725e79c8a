/*
 * Key-value store that also saves and loads a single GeneralStorageData object.
 */
package io.tormera.sdk;

public interface SettingsProvider extends KeyValueStore {
    void saveData(GeneralStorageData data);

    GeneralStorageData loadData();
}
