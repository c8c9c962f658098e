package cz.jalmevel.cityguide.utils

import androidx.core.content.pm.PackageInfoCompat
import cz.jalmevel.et_kutils.appContext

/**
 * The app's version as its package info gives it.
 */
object Platform {
    private val packageInfo get() = appContext.packageManager.getPackageInfo(appContext.packageName, 0)

    fun getAppVersionName(): String = packageInfo.versionName ?: ""

    fun getAppVersionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo)
}
