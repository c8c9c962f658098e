/*
 * Base for list widgets that each supply a layout and a bind step and are shown as RecyclerView
 * items. A holder is made from viewLayoutId through getViewHolder or getViewHolderForView, both
 * ending in createViewHolder. bindView then applies the shared background, padding and click setup
 * in bindDefault before the subclass's bind. Per-widget settings sit in open fields that fall back
 * to Defaults when null.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.Defaults

abstract class MyDynamicWidget<T : MyDynamicWidget.DynamicViewHolder>(val id: Long, val idString: String) {
    open var isRecyclable: Boolean = true

    var bgColorRes: Int? = null
    
    open var paddingLeftPx: Int? = null
    open var paddingRightPx : Int? = null
    open var paddingTopPx: Int? = null
    open var paddingBottomPx: Int? = null

    open var onClickListener: View.OnClickListener? = null
    @JvmName("setOnClickListenerFn")
    fun setOnClickListener(listener: View.OnClickListener?) { onClickListener = listener }
    open var weight : Int? = null
    /**
     * Always the base DynamicViewHolder class, whatever T a subclass uses.
     */
    val viewHolderClass : Class<DynamicViewHolder>
        get() { return DynamicViewHolder::class.java }

    /**
     * Runs on every bind, recycled views included, so each setting is written in both branches. A
     * null field falls back to its Defaults value.
     */
    open fun bindDefault(holder: T) {
        val container = holder.itemView

        val context = container.context
        // bgColorRes is a color resource id. Only the state list's default color is applied, so
        // state-dependent colors are not used.
        val colorStateList = AppCompatResources.getColorStateList(context, bgColorRes ?: Defaults.backgroundColor)
        container.setBackgroundColor(colorStateList.defaultColor)


        container.setPadding(paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom)


        // Clickable widgets get the theme's selectable background as foreground
        if (this.onClickListener != null) {
            // View.foreground exists from API 23. On older devices the click still works but shows
            // no ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val outValue = TypedValue()
                container.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                container.foreground = ContextCompat.getDrawable(container.context, outValue.resourceId)
            }
            // Setting a listener also makes the view clickable, which the else branch turns back
            // off.
            container.setOnClickListener(onClickListener)
        } else {
            // A recycled view drops the listener and foreground of the widget it showed before.
            container.setOnClickListener(null)
            container.isClickable = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) container.foreground = null
        }
    }

    open class DynamicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    open var searchText : String = ""
    fun isRecycleView() : Boolean {
        return true
    }

    lateinit var view : View
    open fun inflate(inflater: LayoutInflater) : View {
        // With a null root the layout's root layout parameters are dropped. The result is also
        // kept in view.
        view = inflater.inflate(viewLayoutId, null)
        return view
    }

    open fun onViewRecycled(holder: T) {

    }

    open fun getViewHolder(parent: ViewGroup?) : DynamicViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        // attachToRoot is false so the RecyclerView adds the view itself. parent only supplies
        // layout parameters.
        val v = inflater.inflate(viewLayoutId, parent, false)
        return createViewHolder(v)
    }

    open fun createViewHolder(view: View) : DynamicViewHolder {
        return DynamicViewHolder(view)
    }

    /**
     * Subclasses override this with their layout resource, as TextPickerWidget does.
     */
    open val viewLayoutId : Int
        get() { return -1 }

    abstract fun bind(holder: T)

    /**
     * Binds the given View to the data represented by the corresponding widget.
     *
     * Calls bindDefault and bind.
     */
    open fun bindView(holder: T) {
        // bindDefault goes first so a subclass's bind can override the shared background, padding
        // or click setup.
        bindDefault(holder)
        bind(holder)
    }

    val groups = ArrayList<String>()

    open fun bindItemTouchHelper(holder: T, touchHelper: ItemTouchHelper? = null) {

    }

    open fun getViewHolderForView(parent: ViewGroup?): DynamicViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(viewLayoutId, parent)
        return createViewHolder(v)
    }

    val className : String
        get() {
            return this::class.java.name
        }

    /**
     * Hook for releasing resources; does nothing by default.
     */
    open fun onRemove() {

    }
}
