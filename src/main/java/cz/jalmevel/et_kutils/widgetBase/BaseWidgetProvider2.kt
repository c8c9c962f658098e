/*
 * Provides a reusable list screen built on an IndexFastScrollRecyclerView whose adapter holds
 * widget items, some of which carry weights. onCreateView inflates the layout only when no root
 * exists yet. It looks up views, the adapter and the layout manager only when they are still null.
 * It then attaches optional swipe/drag, alphabet scrolling and pull-to-refresh. onActivityCreated
 * feeds the observers and calls loadData. Subclasses supply createAdapter and may override the
 * empty hooks. initWeightSystem registers a layout listener that stretches weighted rows so that a
 * short list fills the recycler's height.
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

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

import kotlin.math.roundToInt

abstract class BaseWidgetProvider2: IBaseWidgetFragment {

    override var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Part of scrollBarHeight that reaches past the action bar height. It is recomputed on each
     * layout pass and subtracted from the usable recycler height.
     */
    private var scrollBarHeightOverToolbar: Int = 0
    /**
     * Read only inside the layout listener. A value at or below the action bar height has no
     * effect.
     */
    var scrollBarHeight: Int = 0
    var scrollable = true
    override var dataLoaded = false

    /**
     * The listener stays registered, so the weight pass reruns after each global layout. It is
     * called from onCreateView only while no layout manager has been set yet.
     */
    override fun initWeightSystem() {
        //fix height in recyclerview: when the items don't fill it, the free space
        //is shared among the weighted items in proportion to their weights
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val adapter = recyclerView?.adapter as? MyDynamicWidgetRecyclerAdapter
                val items = adapter?.model

                fun getActionBarSize(): Float {
                    val tv = appContext.theme.obtainStyledAttributes(
                        intArrayOf(android.R.attr.actionBarSize)
                    )
                    // Gives the dimension in pixels, or 0 if the theme lacks the attribute, and
                    // recycles the TypedArray before returning.
                    return tv.getDimension(0, 0f).also { tv.recycle() }
                }

                val actionBarHeight = getActionBarSize().roundToInt()

                // Example: a scrollBarHeight of 200 with an action bar of 168 gives 32, while 150
                // gives 0.
                scrollBarHeightOverToolbar = if (scrollBarHeight > actionBarHeight)
                    scrollBarHeight - actionBarHeight
                else
                    0

                // Usable height for rows; a missing recycler counts as height 0.
                val recyclerHeight = (recyclerView?.height ?: 0) - scrollBarHeightOverToolbar
                var totalHeight = 0

                //only visible views
                val count = recyclerView!!.childCount
                // Sums the heights of attached children only, so rows that are not laid out add
                // nothing.
                for (i in 0..count) {
                    totalHeight = totalHeight + (recyclerView?.getChildAt(i)?.height ?: 0)
                }

                // Nested scrolling stays on only when the rows already reach or exceed the
                // available height.
                recyclerView?.isNestedScrollingEnabled = !(totalHeight < recyclerHeight)

                if (totalHeight < recyclerHeight) {
                    var totalWeightHeight = 0
                    var totalWeight = 0

                    // Pairs model index i with child view i, adding up the weights and the current
                    // heights of the weighted rows.
                    items?.forEachIndexed { i, widget ->
                        if (widget.weight != null) {
                            totalWeight += widget.weight!!
                            totalWeightHeight += (recyclerView?.getChildAt(i)?.height ?: 0)

                        }
                    }

                    // Free space plus the weighted rows' current heights forms the pool shared out
                    // by weight. Example: recycler 1000 and rows 700, of which weighted rows make
                    // 200, give rest 300 and a pool of 500.
                    val rest = recyclerHeight-totalHeight
                    val realTotalWeightHeight = totalWeightHeight + rest




                    items?.forEachIndexed { i, widget ->
                        if (widget.weight != null) {
                            // A weight's share of all weights, e.g. 3 of a total of 4 gives 0.75.
                            // This runs only when at least one weight was added, so totalWeight is
                            // not zero here.
                            val part = widget.weight!!.toFloat() / totalWeight

                            recyclerView?.getChildAt(i)?.also {
                                // Continuing the example, weight 3 of 4 gets 0.75 × 500 = 375
                                // pixels, truncated toward zero.
                                val newHeight = (part * realTotalWeightHeight).toInt()

                                // Both the layout height and the minimum height are set, so the
                                // row keeps its share.
                                it.layoutParams.height = newHeight
                                it.minimumHeight = newHeight
                            }
                        }
                    }
                }
            }
        })
    }


    override var showAlphabetScroller = false
    override var swipeAndDragHelperType: SwipeAndDragHelper.Type? = null
    override var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    override var containerCoordinatorLayout: CoordinatorLayout? = null
    override var progressBarFrameLayout: FrameLayout? = null
    /**
     * Id used to find the recycler inside the inflated layout.
     */
    override val fragmentMainListId: Int
        get() = R.id.fragmentDynamicBaseRecyclerView

    override var withRefresh: Boolean = false
    override var recyclerView: IndexFastScrollRecyclerView? = null
    override var adapter: MyDynamicWidgetRecyclerAdapter? = null
    override var isObserverSet = false


    override var rootView: View? = null
    /**
     * Depends on withRefresh, so withRefresh must be set before onCreateView inflates the root.
     */
    override val fragmentLayoutId: Int
        get() = if (withRefresh) R.layout.refresh_dynamic_base_fragment else R.layout.my_dynamic_base_fragment



    abstract override fun createAdapter(): MyDynamicWidgetRecyclerAdapter

    override fun initAdditional() { }

    override fun setValueForObservers() {}

    override fun setObservers() {}

    override fun loadData() {}

    override fun reload() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is kept, so a later onCreateView skips inflation and returns the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(fragmentLayoutId, container, false)

        }
        if (containerCoordinatorLayout == null) {
            containerCoordinatorLayout = rootView?.findViewById(R.id.containerCoordinatorLayout)
        }

        if (recyclerView == null) {
            recyclerView = rootView?.findViewById(fragmentMainListId)
        }
        if (progressBarFrameLayout == null) {
            progressBarFrameLayout = rootView?.findViewById(R.id.fl_loading)
        }



        // The adapter is created once and bound to the recycler only at that point.
        if (adapter == null) {
            adapter = createAdapter()
            recyclerView?.adapter = adapter
        }

        // initAdditional runs before the default is chosen, so a subclass can set its own
        // layoutManager there. LinearLayoutManager is the fallback.
        if (layoutManager == null) {
            initAdditional()
            initWeightSystem()
            if (layoutManager == null) {
                val context = rootView?.context
                layoutManager = LinearLayoutManager(context)
            }
            recyclerView?.layoutManager = layoutManager
        }


        // Requires the adapter to implement SwipeAndDragHelperDelegate, or the cast throws. The
        // touch helper is also handed to the adapter.
        if (swipeAndDragHelperType != null ) {
            val swipeCallback = SwipeAndDragHelper((adapter as SwipeAndDragHelper.SwipeAndDragHelperDelegate), swipeAndDragHelperType!!)
            adapter!!.setSwipeAndDragHelperDelegate(swipeAndDragHelperDelegate)
            val itemTouchHelper = ItemTouchHelper(swipeCallback)
            adapter?.setTouchHelper(itemTouchHelper)
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
        if (showAlphabetScroller) {
            recyclerView?.setAlphabetScroller()
        }

        if (withRefresh) {
            rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                ?.apply {
                    // Pull-to-refresh calls reload, which does nothing unless overridden.
                    setOnRefreshListener { reload() }
                }
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // setValueForObservers runs on every call, setObservers at most once per instance through
        // isObserverSet, and loadData follows both.
        setValueForObservers()

        if (!isObserverSet) {
            isObserverSet = true
            setObservers()
        }
        loadData()

    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

    }

    override fun onDestroyView() {
    }

    /**
     * Looks up the loading frame under the coordinator layout, so nothing happens while
     * containerCoordinatorLayout is null.
     */
    override fun showLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.GONE
    }



}
