/*
 * Passes the fragment's view lifecycle to the widget provider w: creating the view, the
 * activity-created step and destroying the view all go through w. A subclass therefore supplies
 * only w and, when needed, showData and its own section colour.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2

/**
 * A screen whose list is run by the widget provider [w] in this fragment's lifecycle.
 */
abstract class BaseDynamicWidgetFragmentV2 : BaseFragment() {

    abstract val w: BaseWidgetProvider2

    /**
     * Starts as the app's primary colour; subclasses may replace it, as DetailFragment does from
     * its arguments.
     */
    var sectionColor: Int = appContext.getETColor(R.color.primaryEtColor)

    open fun showData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        w.onCreateView(inflater, container, savedInstanceState)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        w.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        // w is torn down before the fragment drops its view.
        w.onDestroyView()
        super.onDestroyView()
    }
}
