/*
 * Key-value storage that also saves and loads a single UsageStat.
 */
package io.tormera.sdk;

public interface UsageStatProvider extends KeyValueStorage {
    void saveUsageStat(UsageStat usageStat);

    UsageStat loadUsageStat();
}
