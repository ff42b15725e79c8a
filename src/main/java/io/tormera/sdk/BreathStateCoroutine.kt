/*
 * Passes a breath state straight to the chaser controller's handleState.
 */
package io.tormera.sdk

private suspend fun breathStateCoroutine(chaser: ChaserController, state: BreathState) {
    chaser.handleState(state)
}
