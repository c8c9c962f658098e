package cz.jalmevel.et_kutils

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object ChromeTabUtils {
    /** Opens url in a custom tab whose toolbar has the given colour (a colour, not a resource). */
    fun launch(url: String, color: Int) {
        val tab = CustomTabsIntent.Builder().setToolbarColor(color).build()
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        tab.launchUrl(appContext, Uri.parse(url))
    }
}
