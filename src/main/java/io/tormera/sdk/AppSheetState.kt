package io.tormera.sdk

/**
 * Load state of an app sheet (AdManager.state): loading, loaded and ready, on screen, or failed.
 */
enum class AppSheetState {
    LOADING,
    LOADED,
    SHOWING,
    FAILED,
}
