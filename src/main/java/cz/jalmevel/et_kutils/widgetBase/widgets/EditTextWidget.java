/*
 * Binds its settings into a possibly recycled EditText and keeps one TextWatcher per view, stored
 * as a view tag, so each bind swaps the previous widget's watcher for its own. Settings reach the
 * view only on bind, so changing a field later needs a rebind. Typing flows back through the
 * watcher into textValue and on to the delegate.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.jetbrains.annotations.NotNull;

import cz.jalmevel.et_kutils.R;
import kotlin.jvm.functions.Function1;

/**
 * A text field. Each edit is kept in textValue and reported to the delegate with the validator's
 * verdict (valid when there is no validator). A clickable field takes no typing: a tap runs the
 * widget's click listener.
 */
public class EditTextWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String hint = "";
    private String textValue = null;
    private boolean editable = true;
    private boolean clickable = false;
    private ColorStateList colorStateList = null;
    private IEditTextDelegate textChangedDelegate = null;
    /**
     * Gets the whole text after every edit and returns whether it is valid.
     */
    private Function1<String, Boolean> validator = null;
    private int inputTypeEditText = android.text.InputType.TYPE_CLASS_TEXT;
    private int imeOptionsEditText = android.view.inputmethod.EditorInfo.IME_ACTION_DONE;

    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public String getTextValue() { return textValue; }
    public void setTextValue(String textValue) { this.textValue = textValue; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public void setColorStateList(ColorStateList colorStateList) { this.colorStateList = colorStateList; }
    public void setTextChangedDelegate(IEditTextDelegate delegate) { this.textChangedDelegate = delegate; }
    public Function1<String, Boolean> getValidator() { return validator; }
    public void setValidator(Function1<String, Boolean> validator) { this.validator = validator; }
    public int getInputTypeEditText() { return inputTypeEditText; }
    public void setInputTypeEditText(int inputType) { this.inputTypeEditText = inputType; }
    public int getImeOptionsEditText() { return imeOptionsEditText; }
    public void setImeOptionsEditText(int imeOptions) { this.imeOptionsEditText = imeOptions; }

    @Override
    public int getViewLayoutId() { return R.layout.widget_edit_text; }

    @Override
    public void bind(@NotNull DynamicViewHolder holder) {
        EditText editText = holder.itemView.findViewById(R.id.widgetEditText);
        // the watcher of the widget bound before is dropped, so setText below reports nothing
        Object oldWatcher = editText.getTag(R.id.widgetEditText);
        if (oldWatcher instanceof TextWatcher) editText.removeTextChangedListener((TextWatcher) oldWatcher);
        editText.setHint(hint);
        editText.setInputType(inputTypeEditText);
        editText.setImeOptions(imeOptionsEditText);
        // Text is only replaced when it differs, with null counting as empty, so rebinding with
        // the same value keeps the cursor where it was.
        if (!editText.getText().toString().equals(textValue == null ? "" : textValue)) editText.setText(textValue);
        editText.setEnabled(editable);
        // Focus, and with it typing, only for a field that is editable and not clickable.
        editText.setFocusable(editable && !clickable);
        editText.setFocusableInTouchMode(editable && !clickable);
        editText.setClickable(!clickable);
        editText.setLongClickable(!clickable);
        // A null colorStateList leaves the view's current text colour as it is.
        if (colorStateList != null) editText.setTextColor(colorStateList);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // textValue is updated before the validator runs, so a later rebind of this widget
                // shows what was typed.
                textValue = s.toString();
                boolean valid = validator == null || validator.invoke(textValue);
                if (textChangedDelegate != null) textChangedDelegate.afterTextChanged(textValue, valid);
            }
        };
        editText.addTextChangedListener(watcher);
        // Kept under the view id as tag key so the next bind of this view, for whatever widget,
        // finds and removes it.
        editText.setTag(R.id.widgetEditText, watcher);
    }
}
