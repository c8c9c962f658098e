/*
 * Configures an Anko alert with an OK button bound to VersionTextWidgetAlertOkAction and a neutral
 * button whose handler does nothing.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object VersionTextWidgetAlert : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            positiveButton(android.R.string.ok,
                VersionTextWidgetAlertOkAction
            )
            neutralPressed("   ") {
            }

        }
    }

}
