// Stand-in for com.onesignal.OneSignal (OneSignal push SDK 3.x, not usable here: its Firebase and Play Services
// dependencies are not served). Push is a device service: tags are kept locally in SharedPreferences, and there is
// no subscribed user (userId is null).
package com.onesignal

import android.content.Context
import cz.jalmevel.et_kutils.appContext
import org.json.JSONObject

object OneSignal {
    private val prefs get() = appContext.getSharedPreferences("onesignal_tags", Context.MODE_PRIVATE)

    fun interface GetTagsHandler {
        fun tagsAvailable(tags: JSONObject?)
    }

    class OSSubscriptionState(val userId: String? = null)

    class OSPermissionSubscriptionState(val subscriptionStatus: OSSubscriptionState = OSSubscriptionState())

    fun getPermissionSubscriptionState() = OSPermissionSubscriptionState()

    fun sendTag(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun deleteTag(key: String) = prefs.edit().remove(key).apply()

    /**
     * Calls back at once; the SDK answers asynchronously after fetching tags.
     */
    fun getTags(handler: GetTagsHandler) = handler.tagsAvailable(JSONObject(prefs.all.mapValues { it.value.toString() }))
}
