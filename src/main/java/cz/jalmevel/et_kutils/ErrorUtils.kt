package cz.jalmevel.et_kutils

/**
 * Method to check that network is unavailable
 *
 * @return true if network is unavailable, false otherwise
 */
fun Throwable.isNetworkUnavailable() = ErrorUtils.isNetworkUnavailable(this)
