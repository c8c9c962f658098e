package cz.jalmevel.et_kutils.network.util

import androidx.fragment.app.Fragment

/**
 * Extension for fragments creating an [AutoClearedValue] bound to this fragment.
 */
fun <T> Fragment.autoCleared() = AutoClearedValue<T>(this)
