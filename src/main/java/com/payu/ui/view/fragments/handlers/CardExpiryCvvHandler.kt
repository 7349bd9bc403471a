/*
 * Binds a layout's card expiry and CVV inputs to a CardViewModel and draws the model's state back
 * onto them. Typed text goes from each CardInputWatcher through onFieldTextChanged into the view
 * model, and focus changes go through onFocusChange. Error, focus, enabled and tooltip state
 * return through the LiveData observers set in observeViewModel, which pass this handler to the
 * static helpers in the companion object. bindViews must run before those observers fire, because
 * the helpers only touch the view fields it fills and safe calls skip any field still null.
 */
package com.payu.ui.view.fragments.handlers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ColorIds
import com.payu.ui.DrawableIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardInputWatcher
import com.payu.ui.view.fragments.CardInputCallback
import com.payu.ui.viewmodel.CardViewModel

/**
 * Handler class to coordinate logic for Card Expiry and Cvv Fields
 */
class CardExpiryCvvHandler(
    val viewModel: CardViewModel
) : CardInputCallback, View.OnFocusChangeListener {

    /**
     * Each lookup leaves its field null if the id is not in the layout, and every later step on
     * that field is then skipped by a safe call. The watchers are built first and then registered,
     * so a missing EditText leaves its watcher null as well.
     */
    fun bindViews(view: View) {
        expiryEditText = view.findViewById(ViewIds.etExpiry)
        cvvEditText = view.findViewById(ViewIds.etCvv)
        cvvLayout = view.findViewById(ViewIds.rlCvv)
        expiryLayout = view.findViewById(ViewIds.rlExpiry)
        cvvErrorView = view.findViewById(ViewIds.tvErrorCvv)
        expiryErrorView = view.findViewById(ViewIds.tvErrorExpiry)
        cvvLabel = view.findViewById(ViewIds.tvCvv)
        expiryLabel = view.findViewById(ViewIds.tvExpiry)
        expiryToolTipIcon = view.findViewById(ViewIds.ivToolTipExpiry)
        cvvToolTipIcon = view.findViewById(ViewIds.ivToolTipCvv)

        cvvEditText?.let {
            // no separator for CVV
            cvvWatcher = CardInputWatcher(it, 6, '\u0000', this)
        }
        expiryEditText?.let {
            // expirySeparatorSpacing and expirySeparator are declared at the end of the class but
            // are set during construction, so they hold 3 and '/' before any bindViews call.
            expiryWatcher = CardInputWatcher(it, expirySeparatorSpacing, expirySeparator, this)
        }

        // Both watchers receive this handler as their callback, so typed text comes back through
        // onFieldTextChanged.
        expiryEditText?.addTextChangedListener(expiryWatcher)
        cvvEditText?.addTextChangedListener(cvvWatcher)

        // One listener serves both fields, and onFocusChange does not check which field changed.
        expiryEditText?.onFocusChangeListener = this
        cvvEditText?.onFocusChangeListener = this

        // Inside these lambdas this is the handler and it is the clicked icon.
        expiryToolTipIcon?.setOnClickListener { onExpiryInfoClick(this, it) }
        cvvToolTipIcon?.setOnClickListener { onCvvInfoClick(this, it) }
    }

    /**
     * The cast throws if the activity is not a LifecycleOwner. Calling this more than once adds
     * duplicate observers, so each value would be drawn once per call.
     */
    fun observeViewModel(activity: Activity) {
        viewModel.cvvError.observe(activity as LifecycleOwner) {
            showCvvError(activity, this, it)
        }

        viewModel.expiryError.observe(activity) {
            showExpiryError(activity, this, it)
        }

        viewModel.disableExpiryCvvFields.observe(activity) { locked -> updateFieldsEnabled(this, locked) }
        viewModel.requestCvvFocus.observe(activity) { focus -> focusCvv(this, focus) }
        viewModel.clearCvvFocus.observe(activity) { reset -> clearCvvFocus(this, reset) }
        // The observed value arrives here as doReset and is passed on as the focus flag, so true
        // paints the focused stroke.
        viewModel.isCvvFocused.observe(activity) { doReset -> updateCvvStroke(activity, this, doReset) }
        viewModel.isExpiryFocused.observe(activity) { doReset -> updateExpiryStroke(activity, this, doReset) }
        viewModel.isExpiry.observe(activity) { isExpiry -> ignoreFlag(isExpiry) }
        viewModel.expiryToolTip.observe(activity) { model -> showExpiryToolTip(activity, this, model) }
        viewModel.cvvToolTip.observe(activity) { model -> showCvvToolTip(activity, this, model) }
        viewModel.hideToolTip.observe(activity) { hide -> hideToolTip(hide) }
    }

    /**
     * Ids other than the two inputs are ignored.
     */
    override fun onFieldTextChanged(value: String, fieldId: Int) {
        when (fieldId) {
            ViewIds.etCvv -> viewModel.onCvvTextChanged(value)
            ViewIds.etExpiry -> viewModel.onExpiryTextChanged(value)
        }
    }

    /**
     * Both view model calls receive only hasFocus. The view v is not forwarded.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        viewModel.handleFocusChange(hasFocus)
        viewModel.onFocusChanged(hasFocus)
    }

    // --- UI helper methods the ViewModel calls through LiveData ---

    companion object {

        /**
         * This gives the isExpiry observer a target and does nothing with the value.
         */
        fun ignoreFlag(isExpiry: Boolean) {
            // The observed value is not used by the UI.
        }

        /**
         * A false value leaves any open tooltip showing.
         */
        fun hideToolTip(hide: Boolean) {
            if (hide) ViewUtils.hideToolTip()
        }

        /**
         * The keyboard is hidden before focus is cleared. A false reset does nothing.
         */
        fun clearCvvFocus(handler: CardExpiryCvvHandler, reset: Boolean) {
            if (reset) {
                handler.cvvEditText?.let { ViewUtils.hideSoftKeyboard(it) }
                handler.cvvEditText?.clearFocus()
            }
        }

        fun focusCvv(handler: CardExpiryCvvHandler, focus: Boolean) {
            if (focus) handler.cvvEditText?.requestFocus()
        }

        /**
         * Locking disables both inputs, sets both layout backgrounds, and dims the inputs and
         * labels to half alpha. Unlocking enables the inputs again and restores full alpha.
         */
        fun updateFieldsEnabled(handler: CardExpiryCvvHandler, locked: Boolean) {
            handler.cvvEditText?.let { it.isEnabled = !locked }
            handler.expiryEditText?.let { it.isEnabled = !locked }
            if (locked) {
                handler.cvvLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.expiryLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.cvvEditText?.alpha = 0.5f
                handler.expiryEditText?.alpha = 0.5f
                handler.cvvLabel?.alpha = 0.5f
                handler.expiryLabel?.alpha = 0.5f
            } else {
                handler.cvvEditText?.alpha = 1f
                handler.expiryEditText?.alpha = 1f
                handler.cvvLabel?.alpha = 1f
                handler.expiryLabel?.alpha = 1f
            }
        }

        /**
         * A null message means no error: the stroke goes back to default and the text is hidden.
         * Any non-null message, even an empty string, shows the error color and makes the text
         * visible.
         */
        fun showCvvError(
            activity: Activity,
            handler: CardExpiryCvvHandler,
            errorMsg: String?
        ) {
            if (errorMsg == null) {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout) // reset stroke
                handler.cvvErrorView?.isVisible = false // show/hide error text
            } else {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout, ColorIds.payu_color_de350b)
                handler.cvvErrorView?.isVisible = true
                handler.cvvErrorView?.text = errorMsg
            }
        }

        fun showExpiryError(
            activity: Activity,
            handler: CardExpiryCvvHandler,
            errorMsg: String?
        ) {
            if (errorMsg == null) {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
                handler.expiryErrorView?.isVisible = false
            } else {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout, ColorIds.payu_color_de350b)
                handler.expiryErrorView?.isVisible = true
                handler.expiryErrorView?.text = errorMsg
            }
        }

        /**
         * On focus the configured primary color is passed, which is null when apiLayer or config
         * is null, together with ColorIds.one_payu_colorPrimary. The error text is also hidden.
         * Losing focus resets the stroke to default even if an error was showing before.
         */
        fun updateCvvStroke(activity: Activity, handler: CardExpiryCvvHandler, focus: Boolean) {
            if (focus) {
                ViewUtils.updateStrokeColor(
                    activity,
                    handler.cvvLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    ColorIds.one_payu_colorPrimary
                )
                handler.cvvErrorView?.isVisible = false
            } else {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout)
            }
        }

        /**
         * This follows updateCvvStroke but acts on the expiry layout and its error view.
         */
        fun updateExpiryStroke(activity: Activity, handler: CardExpiryCvvHandler, focus: Boolean) {
            if (focus) {
                ViewUtils.updateStrokeColor(
                    activity,
                    handler.expiryLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    ColorIds.one_payu_colorPrimary
                )
                handler.expiryErrorView?.isVisible = false
            } else {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
            }
        }

        /**
         * A null model returns without showing anything. The CVV hint uses an image tooltip and
         * the expiry hint uses a text tooltip.
         */
        fun showCvvToolTip(activity: Activity, handler: CardExpiryCvvHandler, model: ToolTipModel?) {
            if (model == null) return
            ViewUtils.showImageToolTip(activity, handler.cvvToolTipIcon, null, model)
        }

        fun showExpiryToolTip(activity: Activity, handler: CardExpiryCvvHandler, model: ToolTipModel?) {
            if (model == null) return
            ViewUtils.showTextToolTip(activity, handler.expiryToolTipIcon, null, model)
        }

        /**
         * The clicked view is unused. A tooltip appears only if the view model later posts a model
         * to expiryToolTip, which the observer then draws.
         */
        fun onExpiryInfoClick(handler: CardExpiryCvvHandler, v: View) {
            handler.viewModel.onExpiryToolTipClicked()
        }

        fun onCvvInfoClick(handler: CardExpiryCvvHandler, v: View) {
            handler.viewModel.onCvvToolTipClicked()
        }
    }

    // fields
    var expiryEditText: EditText? = null
    var cvvEditText: EditText? = null
    var cvvWatcher: CardInputWatcher? = null
    var expiryWatcher: CardInputWatcher? = null
    /**
     * The stroke colors of these layouts show focus and error state.
     */
    var cvvLayout: ConstraintLayout? = null
    var expiryLayout: ConstraintLayout? = null
    var cvvErrorView: TextView? = null
    var expiryErrorView: TextView? = null
    var cvvLabel: TextView? = null
    var expiryLabel: TextView? = null
    var expiryToolTipIcon: ImageView? = null
    var cvvToolTipIcon: ImageView? = null

    /**
     * These are read only by bindViews when it builds the expiry watcher.
     */
    val expirySeparatorSpacing = 3
    val expirySeparator = '/'
}
