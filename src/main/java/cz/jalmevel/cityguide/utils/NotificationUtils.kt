package cz.jalmevel.cityguide.utils

import android.app.Activity
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.widget.NotificationSwitchWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

object NotificationUtils {

    /**
     * A switch for each notification tag of the category (tag -> title); a switch is on while its
     * tag is set at the push service.
     */
    fun addNotifications(model: MyDynamicWidgetListModel, values: Map<String, String>, activity: Activity, color: Int) {
        OneSignal.getTags { tags ->
            activity.runOnUiThread {
                values.forEach { (tag, title) ->
                    model.add(NotificationSwitchWidget(title, tags?.has(tag) == true, color) { on ->
                        if (on) OneSignal.sendTag(tag, "1") else OneSignal.deleteTag(tag)
                    })
                }
            }
        }
    }
}
