/*
 * BaseWidgetFragment is a Fragment that stores the state IBaseWidgetFragment needs and hands view
 * creation, view teardown and activity-created handling to that interface's default
 * implementations. Its only logic of its own is the adapter factory and the order in which each
 * lifecycle call runs the Fragment and interface versions.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

class BaseWidgetFragment : Fragment(), IBaseWidgetFragment {

    //-----------------------------------------------------------------------------------------
    // BaseWidgetFragment variables
    //-----------------------------------------------------------------------------------------
    override var swipeAndDragHelperType:        SwipeAndDragHelper.Type?                    = null
    /**
     * Kotlin interface properties cannot have backing fields, so these overrides hold the
     * interface's state here; each one starts as null or false.
     */
    override var swipeAndDragHelperDelegate:    SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    override var dataLoaded:                    Boolean                                     = false
    override var withRefresh:                   Boolean                                     = false
    override var showAlphabetScroller:          Boolean                                     = false
    override var rootView:                      View?                                       = null
    override var containerCoordinatorLayout:    CoordinatorLayout?                          = null
    override var recyclerView:                  IndexFastScrollRecyclerView?                = null
    override var progressBarFrameLayout:        FrameLayout?                                = null
    override var layoutManager:                 RecyclerView.LayoutManager?                 = null
    override var adapter:                       MyDynamicWidgetRecyclerAdapter?             = null
    override var isObserverSet:                 Boolean                                     = false

    //-----------------------------------------------------------------------------------------
    // createAdapter
    //-----------------------------------------------------------------------------------------
    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        // The `!!` throws if the fragment is not attached to an activity, so createAdapter may
        // only be called while attached.
        val context: Context = activity!!
        // Each call makes a new MyMapperContext, so adapters never share one.
        val mapperContext = MyMapperContext()
        return MyDynamicWidgetRecyclerAdapter(context, mapperContext)
    }

    //-----------------------------------------------------------------------------------------
    // onCreateView
    //-----------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both supertypes implement onCreateView, so Kotlin requires the explicit qualifier. Only
        // the interface version runs, and its result becomes the fragment's view.
        return super<IBaseWidgetFragment>.onCreateView(inflater, container, savedInstanceState)
    }

    //-----------------------------------------------------------------------------------------
    // onDestroyView
    //-----------------------------------------------------------------------------------------
    override fun onDestroyView() {
        // The interface's teardown runs before Fragment.onDestroyView, while the fragment has not
        // yet finished destroying its view.
        super<IBaseWidgetFragment>.onDestroyView()
        super<Fragment>.onDestroyView()
    }

    //-----------------------------------------------------------------------------------------
    // onActivityCreated
    //-----------------------------------------------------------------------------------------
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The Fragment step runs first, so the interface's handling comes after the framework's
        // activity-created processing.
        super<Fragment>.onActivityCreated(savedInstanceState)
        super<IBaseWidgetFragment>.onActivityCreated(savedInstanceState)
    }
}
