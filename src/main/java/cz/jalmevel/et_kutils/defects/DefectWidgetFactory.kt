/*
 * Builds the dynamic widgets for a defect list and a defect form: list rows, text fields, a
 * category picker, a location field, an image picker, comments and a send button. Several builders
 * read their starting values from a Defect and write user input back into that same Defect through
 * delegates or callbacks. Those builders then call an optional checkSendEnabled hook so the caller
 * can update the send button. The caller owns the Defect that all widgets of one screen share, and
 * every method returns a new widget.
 */
package cz.jalmevel.et_kutils.defects

import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.content.res.ColorStateList
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.ArrayList
import java.util.TreeMap

class DefectWidgetFactory {

    /**
     * Maps both the disabled and the enabled state to black, so whatever setColorStateList styles
     * looks the same on read-only and editable fields; each EditTextWidget built here gets this
     * one shared instance.
     */
    val colorStateListForEditable = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
        intArrayOf(Color.BLACK, Color.BLACK)
    )

    /**
     * Builds a list row for one defect: a null title becomes an empty string, while subtitle and
     * both image paths are passed through unchanged, and a click on the row calls function.
     */
    fun getDefectListWidget(
        defect: Defect,
        function: () -> Unit
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return DefectWidget(-1).apply {
            titleText = defect.title ?: ""
            subtitleText = defect.subtitle
            thumbnailUrl = defect.imagePath
            thumbnailPath = defect.thumbnailPath
            paddingLeftPx = 0
            paddingRightPx = 0
            paddingTopPx = 0
            paddingBottomPx = 0
            setOnClickListener { function() }
        }
    }

    /**
     * The default text is shown when the caller passes none, iconRes may stay null, and a click on
     * the widget calls function.
     */
    fun getNoDefectsWidget(
        iconRes: Int? = null,
        text: String = "Zatím nebyla odeslána žádná závada. Pro vytvoření závady klikněte prosím ikonu přidat níže nebo v pravém horním rohu.",
        function: () -> Unit
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return NoDefectsWidget().apply {
            this.text = text
            this.iconRes = iconRes
            setOnClickListener { function() }
        }
    }

    /**
     * Every text change is written into defect.title before checkSendEnabled runs, so the hook
     * always sees the current title; the valid flag is not consulted.
     */
    fun getDefectTitleWidget(
        defect: Defect,
        checkSendEnabled: (() -> Unit)? = null
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val editText = EditTextWidget()
        editText.hint = "Název závady"
        editText.isEditable = defect.editable
        editText.textValue = defect.title
        editText.paddingBottomPx = 0.getDp()
        editText.setColorStateList(colorStateListForEditable)
        editText.setTextChangedDelegate(object : IEditTextDelegate {
            override fun afterTextChanged(title: String, valid: Boolean) {
                defect.title = title
                checkSendEnabled?.invoke()
            }
        })
        // Plain single-line text, and the keyboard action moves focus to the next field.
        editText.inputTypeEditText = InputType.TYPE_CLASS_TEXT
        editText.imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        return editText
    }

    /**
     * Works like the title field but writes into defect.desc.
     */
    fun getDefectDescriptionWidget(
        defect: Defect,
        checkSendEnabled: (() -> Unit)? = null
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val editText = EditTextWidget()
        editText.hint = "Popis závady"
        editText.textValue = defect.desc
        editText.setColorStateList(colorStateListForEditable)
        editText.isEditable = defect.editable
        editText.paddingBottomPx = 0.getDp()
        editText.setTextChangedDelegate(object : IEditTextDelegate {
            override fun afterTextChanged(text: String, valid: Boolean) {
                defect.desc = text
                checkSendEnabled?.invoke()
            }
        })
        // The multi-line flag lets Enter insert line breaks, and IME_ACTION_NONE keeps the
        // keyboard from offering a next or done action in its place.
        editText.inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        editText.imeOptionsEditText = EditorInfo.IME_ACTION_NONE
        return editText
    }

    /**
     * Shows the category as text only; no change delegate is set, so edits here never reach
     * defect.category.
     */
    fun getCategoryTextWidget(defect: Defect): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val editText = EditTextWidget()
        editText.hint = "Typ závady"
        editText.isEditable = defect.editable
        editText.setColorStateList(colorStateListForEditable)
        editText.textValue = defect.category
        editText.paddingBottomPx = 0.getDp()
        return editText
    }

    fun getCategoryWidget(
        defect: Defect,
        categories: TreeMap<String, String>
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Copies the categories into a new TreeMap so the picker gets its own map, ordered by key.
        val items = TreeMap<String, String>()
        for ((key, value) in categories) {
            items[key] = value
        }
        return TextPickerWidget<String, String>().apply {
            title = "Typ závady"
            texts = items
            paddingLeftPx = 24.getDp()
            paddingRightPx = 24.getDp()
            paddingBottomPx = 0.getDp()
            // The picker reports a key, and the stored category is the matching value; a key not
            // found in categories sets defect.category to null.
            onSelected = { id ->
                defect.category = categories[id]
            }
            // The preselected id is the key of the matching value, since the picker's items and
            // onSelected are keyed by the category keys. With {"a":"A","b":"B"} and category "B",
            // idSelected becomes "b". If the same value occurs twice, the last match wins.
            if (defect.category != null) {
                // the selected item is given by the key of the category value
                var idSelected: String = ""
                for ((key, value) in categories) {
                    if (defect.category == value) {
                        idSelected = key
                    }
                }
                selectedItem = idSelected
            }
        }
    }

    /**
     * A 1dp horizontal divider, inset 16dp on both sides, in the grey delimiter color.
     */
    fun getSpaceWidget(): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return SpaceWidget().apply {
            heightPx = 1.getDp()
            marginLeftPx = 16.getDp()
            marginRightPx = 16.getDp()
            setColor(R.color.grayDelimiter)
        }
    }

    /**
     * Shows defect.time as read-only text with no change delegate.
     */
    fun getWhenWidget(defect: Defect): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val editText = EditTextWidget()
        editText.hint = "Kdy"
        editText.isEditable = defect.editable
        editText.textValue = defect.time
        editText.setColorStateList(colorStateListForEditable)
        editText.paddingBottomPx = 0.getDp()
        // This overrides the earlier assignment, so the field is never editable, even when
        // defect.editable is true.
        editText.isEditable = false
        return editText
    }

    fun getWhereWidget(
        defect: Defect,
        showLocationPicker: (() -> Unit)? = null,
        showLocation: Boolean = false
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val editText = EditTextWidget()
        editText.hint = "Kde"
        // Null, empty or whitespace-only addresses such as "  " are all passed as null, so the
        // field shows no value instead of blanks.
        editText.textValue =
            if (defect.address.isNullOrBlank()) null else defect.address
        editText.paddingBottomPx = 0.getDp()
        editText.isEditable = defect.editable
        editText.setColorStateList(colorStateListForEditable)
        editText.setClickable(true)
        // The listener is set only when the defect is editable or showLocation is true, so a
        // read-only defect can still open the location view on request; in every other case taps
        // do nothing, and a null showLocationPicker makes the tap a no-op.
        editText.setOnClickListener(
            if (defect.editable || showLocation)
                View.OnClickListener {
                    showLocationPicker?.invoke()
                } else null
        )
        return editText
    }

    fun getSendButton(send: () -> Unit): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return RoundedButtonWidget().apply {
            // If getAppContext returns null, the safe call leaves fillColor null.
            fillColor = getAppContext()?.getETColor(R.color.colorPrimary)
            setTextColorRes(R.color.white)
            heightPx = 50.getDp()
            // MATCH_PARENT makes the button as wide as its container, while the height is fixed at
            // 50dp.
            widthPx = FrameLayout.LayoutParams.MATCH_PARENT
            roundRadiusPx = 30f.getDp()
            paddingBottomPx = 24.getDp()
            setOnClickListener { send() }
            text = "Odeslat"
        }
    }

    /**
     * Bold black text with no padding set here; getCommentsWidget adds padding to its header
     * itself.
     */
    fun getBigTitleWidget(title: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            setTextColorRes(R.color.black)
            setTypeface(Typeface.BOLD)
            this.text = title
        }
    }

    /**
     * Small grey caption with a 28dp side inset, used for each comment's date line.
     */
    fun getSmallTitleWidget(title: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            text = title
            textSizePx = 12f.getDp()
            setTextColorRes(R.color.gray_title)
            paddingTopPx = 4.getDp()
            paddingLeftPx = 28.getDp()
            paddingRightPx = 28.getDp()
            paddingBottomPx = 0
        }
    }

    /**
     * Comment body with the same 28dp inset as its date caption and 8dp below it to separate it
     * from the next comment.
     */
    fun getCommentTextWidget(text: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            this.text = text
            paddingTopPx = 0
            paddingBottomPx = 8.getDp()
            paddingLeftPx = 28.getDp()
            paddingRightPx = 28.getDp()
            setTextColorRes(R.color.black)
        }
    }

    /**
     * Returns a flat list in display order, with the header first and then a date and text pair
     * for each comment, so 2 comments give 1 + 2 × 2 = 5 widgets.
     */
    fun getCommentsWidget(defect: Defect): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val comments: MutableList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> = ArrayList()
        // The header is added only for a non-null, non-empty list; null and empty both give an
        // empty result.
        if (defect.comments?.isEmpty() == false) {
            comments.add(
                getBigTitleWidget("Komentáře:").apply {
                    paddingBottomPx = 4.getDp()
                    paddingLeftPx = 16.getDp()
                    paddingRightPx = 16.getDp()
                }
            )
        }
        defect.comments?.let {
            for (comment in it) {
                // Null date or text values become empty strings, so every comment still yields
                // both widgets.
                comments.add(getSmallTitleWidget(comment.dateText ?: ""))
                comments.add(getCommentTextWidget(comment.text ?: ""))
            }
        }
        return comments
    }

    /**
     * The pick button gets a listener only for editable defects; for others btnOnClick is null, so
     * photoSelector cannot be reached from this widget.
     */
    fun getPickerWidget(
        defect: Defect,
        photoSelector: () -> Unit,
        checkSendEnabled: (() -> Unit)? = null
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return ImagePickWidget().apply {
            btnOnClick = if (defect.editable)
                View.OnClickListener {
                    photoSelector()
                }
            else
                null
            paddingBottomPx = 0.getDp()
            // When a photo is chosen, both the image path and the thumbnail path are stored on the
            // defect before checkSendEnabled runs, so the hook sees the new image.
            delegate = object : IImagePickerDelegate {
                override fun photoChanged(
                    imagePath: String,
                    thumbPath: String
                ) {
                    defect.imagePath = imagePath
                    defect.thumbnailPath = thumbPath
                    checkSendEnabled?.invoke()
                }
            }
            // The current image comes from defect.imagePath, so a defect that already has a photo
            // shows it when the form opens.
            imagePath = defect.imagePath
        }
    }
}
