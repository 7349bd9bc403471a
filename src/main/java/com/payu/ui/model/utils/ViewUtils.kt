/*
 * Holds process-wide view state in one object. toolTip holds the only popup, and showing a new one
 * dismisses the old one first. updateStrokeColor draws a field's frame on a GradientDrawable
 * background.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.ui.model.models.ToolTipModel

/**
 * The payment UI's view helpers: field strokes, the soft keyboard and the one tooltip shown at a
 * time.
 */
object ViewUtils {
    /**
     * Null when no tooltip is shown; it is set only after the popup is on screen.
     */
    private var toolTip: PopupWindow? = null

    fun hideToolTip() {
        // Dismissing also runs the old popup's OnDismissListener.
        toolTip?.dismiss()
        toolTip = null
    }

    fun hideSoftKeyboard(editText: EditText) {
        val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** Paints the layout's stroke in the colour resource, by default the plain grey one. */
    fun updateStrokeColor(activity: Activity, layout: ConstraintLayout?, @ColorRes color: Int = android.R.color.darker_gray) {
        updateStrokeColor(activity, layout, null, color)
    }

    /** Paints the layout's stroke in the colour string, or in the colour resource when it is null. */
    fun updateStrokeColor(activity: Activity, layout: ConstraintLayout?, color: String?, @ColorRes defaultColor: Int) {
        if (layout == null) return
        // Reuses a GradientDrawable background; any other kind of background is replaced by a
        // fresh drawable and lost.
        val stroke = layout.background as? GradientDrawable ?: GradientDrawable().also { layout.background = it }
        // Two dp in whole pixels: a density of 2.75 gives 5.5, truncated to 5.
        val width = (2 * activity.resources.displayMetrics.density).toInt()
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "#12".
        stroke.setStroke(width, if (color != null) Color.parseColor(color) else ContextCompat.getColor(activity, defaultColor))
    }

    /** Shows the tooltip's text beside the anchor's own image. */
    fun showImageToolTip(activity: Activity, anchor: ImageView?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel) {
        showToolTip(activity, anchor, onDismiss, model, anchor?.drawable)
    }

    fun showTextToolTip(activity: Activity, anchor: ImageView?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel) {
        showToolTip(activity, anchor, onDismiss, model, null)
    }

    private fun showToolTip(activity: Activity, anchor: ImageView?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel, image: Drawable?) {
        // With no anchor nothing changes, not even a tooltip that is already shown.
        if (anchor == null) return
        hideToolTip()
        val text = TextView(activity)
        text.text = model.text
        text.setBackgroundColor(Color.WHITE)
        // A new drawable made from the constant state, so the tooltip does not share the anchor's
        // instance. With no constant state, the tooltip has no icon.
        text.setCompoundDrawablesWithIntrinsicBounds(image?.constantState?.newDrawable(), null, null, null)
        val popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Set before showing, so a dismissal through hideToolTip reaches onDismiss.
        popup.setOnDismissListener(onDismiss)
        popup.showAsDropDown(anchor)
        toolTip = popup
    }
}
