package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * The common widgets of the app's own screens.
 */
object W {

    /**
     * The app's version and the address its content came from.
     */
    fun versionWidget(url: String): TextWidget? = baseTextWidget(
        "Verze: ${Platform.getAppVersionName()} (${Platform.getAppVersionCode()})\nData: $url"
    )

    fun baseTextWidget(text: String): TextWidget? = TextWidget().also { it.text = text }

    fun roundedButton(text: String, listener: View.OnClickListener) = RoundedButtonWidget().also {
        it.text = text
        it.fillColor = appContext.getETColor(R.color.primaryEtColor)
        it.setTextColorRes(R.color.white)
        it.onClickListener = listener
    }
}
