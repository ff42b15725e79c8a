/*
 * Extends AppSheetAssets without adding any members.
 */
package io.tormera.sdk;

public interface ExtendedAppSheetAssets extends AppSheetAssets {
}
