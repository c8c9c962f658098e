/*
 * Adapts a MyDynamicWidgetListModel to a RecyclerView. MyMapperContext turns each widget's layout
 * into a view type and supplies the widget that creates holders for it, while the widget at each
 * position binds the holder. As the touch-helper delegate, it first applies swipes and drags to
 * the model and notifies the view, then forwards the same positions to an optional outer delegate.
 */
package cz.jalmevel.et_kutils.widgetBase;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget;
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel;

/**
 * Shows the widgets of a model: one view type per widget layout, holders made by the widgets and
 * bound by them. Swiped or dragged rows change the model, then the delegate is told.
 */
public class MyDynamicWidgetRecyclerAdapter extends RecyclerView.Adapter<MyDynamicWidget.DynamicViewHolder>
        implements SwipeAndDragHelper.SwipeAndDragHelperDelegate {

    private final Context context;
    private final MyMapperContext mapperContext;
    /**
     * Starts empty so counts and lookups work before the first setModel; setModel keeps the
     * caller's list itself, not a copy.
     */
    private MyDynamicWidgetListModel model = new MyDynamicWidgetListModel();
    private ItemTouchHelper touchHelper;
    private SwipeAndDragHelper.SwipeAndDragHelperDelegate swipeAndDragHelperDelegate;

    public MyDynamicWidgetRecyclerAdapter(Context context, MyMapperContext mapperContext) {
        this.context = context;
        this.mapperContext = mapperContext;
    }

    public MyDynamicWidgetListModel getModel() {
        return model;
    }

    public void setModel(MyDynamicWidgetListModel model) {
        this.model = model;
        notifyDataSetChanged();
    }

    public void updateData(MyDynamicWidgetListModel model) {
        setModel(model);
    }

    public void updateWidget(MyDynamicWidget<?> widget) {
        // A widget not found in the current model (index -1) is ignored.
        int position = model.indexOf(widget);
        if (position >= 0) notifyItemChanged(position);
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        // a recreated view attaches a new helper, so the previous one lets go of the list
        if (this.touchHelper != null) this.touchHelper.attachToRecyclerView(null);
        this.touchHelper = touchHelper;
    }

    public SwipeAndDragHelper.SwipeAndDragHelperDelegate getSwipeAndDragHelperDelegate() {
        return swipeAndDragHelperDelegate;
    }

    public void setSwipeAndDragHelperDelegate(SwipeAndDragHelper.SwipeAndDragHelperDelegate delegate) {
        this.swipeAndDragHelperDelegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        return mapperContext.getViewType(model.get(position));
    }

    @NonNull
    @Override
    public MyDynamicWidget.DynamicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holders of a type are created by the first widget registered for that layout, not by the
        // widget that will be bound.
        return mapperContext.getWidget(viewType).getViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDynamicWidget.DynamicViewHolder holder, int position) {
        MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> widget = model.get(position);
        // Recyclability is set on each bind, from the widget now at this position.
        holder.setIsRecyclable(widget.isRecyclable());
        widget.bindView(holder);
        widget.bindItemTouchHelper(holder, touchHelper);
    }

    @Override
    public void onViewRecycled(@NonNull MyDynamicWidget.DynamicViewHolder holder) {
        // A recycled holder may have no position left (-1) or one past a shrunken model, so both
        // cases are checked.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < model.size()) model.get(position).onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // E.g. old 1 and new 3 on [a, b, c, d] gives [a, c, d, b], the order notifyItemMoved
        // reports.
        model.add(newPosition, model.remove(oldPosition));
        notifyItemMoved(oldPosition, newPosition);
        if (swipeAndDragHelperDelegate != null) swipeAndDragHelperDelegate.onViewMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        // The removed widget's onRemove runs before the view is notified; the outer delegate gets
        // the position the row had.
        model.remove(position).onRemove();
        notifyItemRemoved(position);
        if (swipeAndDragHelperDelegate != null) swipeAndDragHelperDelegate.onViewSwiped(position);
    }
}
