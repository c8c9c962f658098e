package cz.jalmevel.et_kutils

import android.content.Context

/**
 * The application context of the library; App sets it on start.
 */
lateinit var appContext: Context

@JvmName("appContextValue")
fun getAppContext(): Context = appContext
