package cz.jalmevel.et_kutils

import android.content.pm.ApplicationInfo

/**
 * Reads the debuggable flag of the installed app, not any build-time constant.
 */
object DevPrefs {
    /** True when the app is debuggable. */
    fun isDevOrDebug(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
