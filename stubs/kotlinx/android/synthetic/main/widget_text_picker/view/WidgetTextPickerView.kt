// Stand-in for the kotlin-android-extensions synthetic views of layout widget_text_picker (the plugin does not
// run on Kotlin 1.9).
package kotlinx.android.synthetic.main.widget_text_picker.view

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import cz.jalmevel.et_kutils.R

val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val View.nameSpinner: Spinner get() = findViewById(R.id.nameSpinner)
