/*
 * Holds the app version name in a static volatile field that is visible across threads.
 */
package io.tormera.sdk;

public final class AppVersionCache {

    public static volatile String versionName;
}
