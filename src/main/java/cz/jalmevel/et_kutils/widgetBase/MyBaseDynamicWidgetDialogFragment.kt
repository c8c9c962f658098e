/*
 * Shows a dynamic widget list inside an AlertDialog with a title and a cancel button.
 * onCreateDialog inflates a fresh layout each time, keeps the adapter across rebuilds, calls
 * loadData and hands the view to initDialog, which subclasses can override. Dismissing clears the
 * adapter model, and pausing dismisses the dialog.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

abstract class MyBaseDynamicWidgetDialogFragment: DialogFragment(), AdapterView.OnItemClickListener {

    open var title = ""
    var adapter: MyDynamicWidgetRecyclerAdapter? = null
        protected set
    protected var recyclerView: RecyclerView? = null
    var layoutManager: RecyclerView.LayoutManager? = null

    protected open fun initAdditional() {}

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {

    }


    open fun loadData() {}

    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
    }

    open fun initDialog(view: View): Dialog {
        return AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setView(view)
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        // Drops a recycler view still attached to an earlier dialog's layout before the new one is
        // inflated.
        if (recyclerView?.parent != null) {
            recyclerView = null
        }

        val view = activity!!.layoutInflater.inflate(R.layout.fragment_my_dynamic_base_dialog,
                null)
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        // Padding is 20 converted by getDp on the left, top and right, with none at the bottom.
        val dp = 20.getDp()
        recyclerView?.setPadding(dp, dp, dp, 0)

        // The adapter is created only once, so its data survives a dialog rebuild until onDismiss
        // clears it. loadData runs before the adapter is attached.
        if (adapter == null) {
            adapter = createAdapter()
        }
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        return initDialog(view)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Replacing the model with an empty MyDynamicWidgetListModel leaves no stale rows for the
        // next showing.
        adapter?.model = MyDynamicWidgetListModel()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        dialog?.dismiss()
        super.onPause()
    }

}
