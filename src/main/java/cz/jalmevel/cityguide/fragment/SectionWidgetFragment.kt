/*
 * Base class of the list screens. Its widget provider creates the recycler adapter and, after the
 * base loading, calls showData, which subclasses override to fill the list. prepareNavigation
 * builds the toolbar from sectionTitle and sectionColor as they are at that moment. A title or
 * colour changed later shows only when prepareNavigation is called again, as SectionListFragment
 * does.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

/**
 * A list screen of one section: its toolbar shows [sectionTitle] in [sectionColor], and loading
 * the provider calls [showData].
 */
open class SectionWidgetFragment : BaseDynamicWidgetFragmentV2() {

    var sectionTitle: String = ""

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

        override fun loadData() {
            super.loadData()
            // Runs after super.loadData, so subclasses fill the list once the base loading has
            // been done.
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.apply {
            // The back arrow shows unless the arguments set TOOLBAR_DONT_SHOW_BACK to true.
            showToolbar(sectionColor, sectionTitle, arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) != true)
            hideStatusBar(false)
            handleBottomNavigation()
        }
    }

    fun showLoading() = w.showLoading()

    fun hideLoading() = w.hideLoading()
}
