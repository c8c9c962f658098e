// Stand-in for the kotlin-android-extensions synthetics of layout widget_listitem_header (the plugin does not run
// under Kotlin 1.9): the views that ListItemWidgetHeader uses, looked up by id.
package kotlinx.android.synthetic.main.widget_listitem_header.view

import android.view.View
import android.widget.TextView
import cz.jalmevel.cityguide.R

val View.showAll: TextView get() = findViewById(R.id.showAll)
val View.textView: TextView get() = findViewById(R.id.textView)
val View.divider: View get() = findViewById(R.id.divider)
