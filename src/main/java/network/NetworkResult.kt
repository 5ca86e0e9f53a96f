/*
 * A success-or-error wrapper; because T is covariant, Error, a NetworkResult of Nothing, fits
 * wherever any NetworkResult of T is expected.
 */
package network

/**
 * The outcome of a call to the content server: its decoded answer, or what went wrong.
 */
sealed class NetworkResult<out T> {
    data class Success<out T>(val value: T) : NetworkResult<T>()

    data class Error(val error: Throwable) : NetworkResult<Nothing>()
}
