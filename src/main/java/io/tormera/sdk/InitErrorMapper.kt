/*
 * Turns an initialization failure into an InitError and reports it to the listener's
 * onInitializationFailed.
 */
package io.tormera.sdk

internal class InitErrorMapper(
    private val error: Throwable,
    private val listener: InitializationListener,
) {

    fun invoke() {
        // API errors map invalid-key and internal types directly and any other type to
        // INVALID_RESPONSE; service errors map both billing types; any other throwable uses
        // toInitError.
        val initError = when (val error = error) {
            is ApiError -> InitError(
                when (error.type) {
                    ApiErrorType.INVALID_API_KEY -> InitError.Type.INVALID_API_KEY_FOR_BUNDLE_ID
                    ApiErrorType.INTERNAL_ERROR -> InitError.Type.INTERNAL_ERROR
                    else -> InitError.Type.INVALID_RESPONSE
                }
            )
            is ServiceError -> InitError(
                when (error.type) {
                    BillingErrorType.NO_ADS_AVAILABLE -> InitError.Type.NO_ADS_AVAILABLE
                    BillingErrorType.GENERAL_ERROR -> InitError.Type.INTERNAL_ERROR
                }
            )
            else -> error.toInitError()
        }

        listener.onInitializationFailed(initError)
    }
}
