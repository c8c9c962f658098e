package cz.jalmevel.et_kutils

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Method to check that network is unavailable
 *
 * @return true if network is unavailable, false otherwise
 */
fun Throwable.isNetworkUnavailable() = ErrorUtils.isNetworkUnavailable(this)

object ErrorUtils {
    /** True when the error (or one of its causes) means there is no connection. */
    fun isNetworkUnavailable(throwable: Throwable): Boolean = generateSequence(throwable) { it.cause }.any {
        it is UnknownHostException || it is ConnectException || it is SocketTimeoutException || it is NoRouteToHostException
    }
}
