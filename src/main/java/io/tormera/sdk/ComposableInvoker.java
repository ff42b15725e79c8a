/*
 * Invokes the three-argument composable function with the updater, composer and change flags, then
 * opens two nested replaceable groups. The caller has to close both groups afterwards.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;

import kotlin.jvm.functions.Function3;

public final class ComposableInvoker {

    public static void invokeWithUpdater(int changed, Function3 function3, SkippableUpdater updater, Composer composer, int firstGroupKey, int secondGroupKey) {
        function3.invoke(updater, composer, changed);
        composer.startReplaceableGroup(firstGroupKey);
        composer.startReplaceableGroup(secondGroupKey);
    }
}
