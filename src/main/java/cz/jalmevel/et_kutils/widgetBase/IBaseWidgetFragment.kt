/*
 * Supplies default fragment behavior for a screen built from a RecyclerView of dynamic widgets, to
 * be called from a fragment's own lifecycle callbacks. onCreateView inflates the layout and caches
 * its views and adapter in the implementer's nullable properties, so a second call reuses what the
 * first built. It also wires optional swipe/drag, alphabet scrolling and pull-to-refresh.
 * onActivityCreated then sets observers and calls loadData, and initWeightSystem stretches
 * weighted widgets to fill spare list height.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

interface IBaseWidgetFragment {

    var recyclerView: IndexFastScrollRecyclerView?
    var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate?
    var swipeAndDragHelperType: SwipeAndDragHelper.Type?
    var layoutManager: RecyclerView.LayoutManager?
    var rootView: View?
    var containerCoordinatorLayout: CoordinatorLayout?
    var progressBarFrameLayout: FrameLayout?
    var adapter: MyDynamicWidgetRecyclerAdapter?

    var dataLoaded: Boolean
    var withRefresh: Boolean
    var showAlphabetScroller: Boolean
    /**
     * Guards setObservers so that onActivityCreated registers observers at most once for this
     * implementer.
     */
    var isObserverSet: Boolean

    fun createAdapter(): MyDynamicWidgetRecyclerAdapter

    // region View

    val fragmentLayoutId: Int
        get() = if (withRefresh) {
            R.layout.refresh_dynamic_base_fragment
        }
        else {
            R.layout.my_dynamic_base_fragment
        }
    val fragmentMainListId: Int
        get() = R.id.fragmentDynamicBaseRecyclerView

    // endregion

    // region Lifecycle
    fun setValueForObservers() {}
    fun setObservers() {}


    fun loadData() {}
    // endregion

    // region Actions
    fun initAdditional() {}
    /**
     * Each layout pass resizes the child at the same index as each weighted model entry. Example:
     * list height 1000, children total 700, weights 1 and 3 on children of height 100 and 200.
     * Those heights sum to 300, and adding the 300 free pixels gives 600, so the children get 150
     * and 450.
     */
    fun initWeightSystem() {
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val adapterModel = (recyclerView?.adapter as? MyDynamicWidgetRecyclerAdapter)?.model
                val recyclerViewHeight = recyclerView?.height
                // Sums the heights of the attached children, counting any index without a child as
                // 0.
                val childrenHeight = (0..(recyclerView?.childCount ?: throw NullPointerException())).sumBy { recyclerView?.getChildAt(it)?.height ?: 0 }
                // When the children already fill the list there is no spare space to share, so
                // heights stay as they are.
                if (childrenHeight >= (recyclerViewHeight ?: throw NullPointerException())) {
                    return
                }

                // The free space left in the list is split among the weighted widgets
                var totalWeight = 0
                // Totals weights and current heights together, so entries without a weight add to
                // neither.
                val totalHeight = adapterModel?.withIndex()?.sumBy { (index, widget) ->
                    widget.weight?.let {
                        totalWeight += it
                        recyclerView?.getChildAt(index)?.height
                    } ?: 0
                }
                adapterModel?.let {
                    it.forEachIndexed { index, widget ->
                        widget.weight?.let { weight ->

                            val weightFraction = weight / totalWeight.toFloat()
                            var totalHeight = (totalHeight ?: 0)
                            // The pool is the weighted children's current heights plus the free
                            // space, so new heights replace the old ones rather than adding to
                            // them.
                            totalHeight += (recyclerViewHeight - childrenHeight)
                            val widgetHeight = (totalHeight * weightFraction).toInt()
                            recyclerView?.getChildAt(index)?.apply {
                                layoutParams.height = widgetHeight
                                minimumHeight = widgetHeight
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Both loading helpers search inside containerCoordinatorLayout, so they do nothing until
     * onCreateView has set it.
     */
    fun showLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)
            ?.apply { visibility = View.VISIBLE }
    }

    fun hideLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)
            ?.apply { visibility = View.GONE }
    }

    fun reload() {}

    fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {

    }
    // endregion


    // region Lifecycle

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each view is looked up only while its property is null, so repeated calls keep the first
        // inflated hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(fragmentLayoutId, container, false)
        }
        if (containerCoordinatorLayout == null) {
            containerCoordinatorLayout = rootView?.findViewById(R.id.containerCoordinatorLayout)
        }
        if (recyclerView == null) {
            recyclerView = rootView?.findViewById<IndexFastScrollRecyclerView>(fragmentMainListId)
        }
        if (progressBarFrameLayout == null) {
            progressBarFrameLayout = rootView?.findViewById(R.id.fl_loading)
        }
        // initWeightSystem and initAdditional run only when a new adapter is created, so the
        // layout listener is added once per adapter.
        if (adapter == null) {
            adapter = createAdapter()
            recyclerView?.adapter = adapter
            initWeightSystem()
            initAdditional()
        }
        if (layoutManager == null) {
            layoutManager = LinearLayoutManager(rootView?.context)
        }
        recyclerView?.layoutManager = layoutManager

        // Whenever swipeAndDragHelperType is set, a new ItemTouchHelper is built and attached on
        // every call. The adapter serves as the helper's delegate and receives
        // swipeAndDragHelperDelegate as its own.
        swipeAndDragHelperType?.let {
            val swipeAndDragHelper = SwipeAndDragHelper(adapter as SwipeAndDragHelper.SwipeAndDragHelperDelegate, it)
            adapter!!.swipeAndDragHelperDelegate = swipeAndDragHelperDelegate
            val touchHelper = ItemTouchHelper(swipeAndDragHelper)
            adapter?.setTouchHelper(touchHelper)
            touchHelper.attachToRecyclerView(recyclerView)
        }

        if (showAlphabetScroller) {
            recyclerView?.setAlphabetScroller()
        }

        // With refresh on, pulling the swipe refresh layout calls reload.
        if (withRefresh) {
            val swipeRefreshLayout = rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout?.setOnRefreshListener {
                reload()
            }
        }

        return rootView
    }

    fun onDestroyView() { }

    /**
     * setValueForObservers runs on every call and setObservers only on the first. loadData comes
     * last, so observers exist before data arrives.
     */
    fun onActivityCreated(savedInstanceState: Bundle?) {
        setValueForObservers()
        if (!isObserverSet) {
            isObserverSet = true
            setObservers()
        }
        loadData()
    }

    // endregion
}
