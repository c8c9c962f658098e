package cz.jalmevel.et_kutils.network.vo

enum class Status { SUCCESS, ERROR, LOADING }

/** A value being loaded, with its status and, for an error, the message. */
data class Resource<out T>(val status: Status, val data: T?, val message: String? = null)
