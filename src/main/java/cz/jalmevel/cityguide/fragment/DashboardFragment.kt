/*
 * Builds the root screen as a grid with one tile per top-level section from the database. The
 * widget provider sets up a grid with the configured or computed column count and even padding.
 * Its loadData calls showData, which observes the sections and replaces the adapter's whole list
 * each time they change. prepareNavigation sets the toolbar, status bar and bottom bar on every
 * resume.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

/**
 * The root screen (R.string.dashboard_default_class): a tile for every top-level section.
 */
class DashboardFragment : BaseDynamicWidgetFragmentV2() {

    private val layoutUtils by lazy { DashboardLayoutUtils() }
    /**
     * c.dashboard.columns wins, and the count is computed only when it is null. Being lazy, the
     * value is fixed for the fragment's life, so the grid and the tiles agree on it.
     */
    private val columns by lazy { c.dashboard.columns ?: layoutUtils.numberOfColumns() }

    override val w = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

        override fun initAdditional() {
            layoutManager = GridLayoutManager(requireActivity(), columns)
            recyclerView?.setPadding(layoutUtils.padding, layoutUtils.padding, layoutUtils.padding, layoutUtils.padding)
        }

        override fun loadData() = showData()
    }

    override fun showData() {
        // Observed with the view's lifecycle, so the observer ends with the view and a recreated
        // view observes again.
        App.database.contentDao().topSections().observe(viewLifecycleOwner, Observer { sections ->
            w.adapter?.updateData(MyDynamicWidgetListModel().apply {
                sections.forEach { add(layoutUtils.getWidget(it, navigator, columns)) }
            })
        })
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.apply {
            // The back arrow shows unless the TOOLBAR_DONT_SHOW_BACK argument is true; a missing
            // argument counts as false and shows it.
            showToolbar(sectionColor, getString(R.string.app_name), arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) != true)
            hideStatusBar(false)
            handleBottomNavigation()
        }
    }
}
