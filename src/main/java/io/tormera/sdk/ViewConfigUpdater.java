/*
 * Sets the view configuration on the node being composed, marks the local composer for reuse, and
 * returns a SkippableUpdater wrapping the updater composer. Three composers are passed separately,
 * each used for one step.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewConfiguration;

public final class ViewConfigUpdater {
    public static SkippableUpdater createViewConfigUpdater(ComposeUiNode.Companion companion, Composer composer, ViewConfiguration viewConfiguration, Composer localComposer, Composer updaterComposer) {
        // Applies the value through the ComposeUiNode setter taken from the companion.
        Updater.set_impl_2(composer, viewConfiguration, companion.getSetViewConfiguration());
        localComposer.enableReusing();
        return SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(updaterComposer));
    }
}
