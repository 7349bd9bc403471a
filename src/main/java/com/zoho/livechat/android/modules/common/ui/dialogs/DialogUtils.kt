/*
 * Builds, styles and shows AlertDialogs that use the inflated DialogBinding layout instead of the
 * builder's own title, message and buttons. The three create functions only forward to
 * buildDialog, which hides empty parts, styles both buttons through setButtonStyle with the shared
 * cornerRadii, wires the clicks, shows the dialog and returns it. Any exception is logged and
 * gives null. setOutsideTouchListener relies on isPointInsideView to detect touches that land
 * outside a dialog's content view.
 */
package com.zoho.livechat.android.modules.common.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.databinding.DialogBinding
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.dpToPx
import com.zoho.salesiqembed.ktx.dpToPxInt
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.resolveColor
import com.zoho.salesiqembed.ktx.setBackgroundWithStroke
import com.zoho.salesiqembed.ktx.setRoundedBackground

object DialogUtils {
    /**
     * Eight entries, each 20dp converted to pixels. The array is built once on first access and
     * the same instance is passed for every button styled by setButtonStyle.
     */
    @JvmStatic
    val cornerRadii: FloatArray by lazy { FloatArray(8) { dpToPx(20f) } }

    /**
     * No negative listener is passed, so the negative button only dismisses.
     * negativeButtonTextColor is left out, so buildDialog's default colour resolved from context
     * applies. positiveTextColor is always passed, so null here skips the default and keeps the
     * layout's colour.
     */
    fun createDialog(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        positiveButtonText: String?,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveTextColor: Int?,
        negativeButtonText: String?
    ): AlertDialog? {
        return buildDialog(
            context = context,
            title = title,
            message = message,
            positiveButtonText = positiveButtonText,
            positiveButtonClickListener = positiveButtonClickListener,
            positiveButtonTextColor = positiveTextColor,
            negativeButtonText = negativeButtonText
        )
    }

    /**
     * Both colours are passed explicitly, so a null colour keeps the layout's text colour rather
     * than the resource default. Cancel and dismiss listeners stay unset, the dialog stays
     * cancelable and the chat-window styling is used.
     */
    fun createDialogWithButtons(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        positiveButtonText: String?,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveTextColor: Int?,
        negativeButtonText: String?,
        negativeButtonClickListener: DialogInterface.OnClickListener?,
        negativeTextColor: Int?
    ): AlertDialog? {
        return buildDialog(
            context = context,
            title = title,
            message = message,
            positiveButtonText = positiveButtonText,
            positiveButtonClickListener = positiveButtonClickListener,
            positiveButtonTextColor = positiveTextColor,
            negativeButtonText = negativeButtonText,
            negativeButtonClickListener = negativeButtonClickListener,
            negativeButtonTextColor = negativeTextColor
        )
    }

    /**
     * Every option except isChatWindowDialog is forwarded, so these dialogs always get the rounded
     * chat-window styling.
     */
    fun createDialogWithCallbacks(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        positiveButtonText: String?,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveTextColor: Int?,
        negativeButtonText: String?,
        negativeButtonClickListener: DialogInterface.OnClickListener?,
        negativeTextColor: Int?,
        onCancelListener: DialogInterface.OnCancelListener?,
        onDismissListener: DialogInterface.OnDismissListener?,
        isCancelable: Boolean
    ): AlertDialog? {
        return buildDialog(
            context = context,
            title = title,
            message = message,
            positiveButtonText = positiveButtonText,
            positiveButtonClickListener = positiveButtonClickListener,
            positiveButtonTextColor = positiveTextColor,
            negativeButtonText = negativeButtonText,
            negativeButtonClickListener = negativeButtonClickListener,
            negativeButtonTextColor = negativeTextColor,
            onCancelListener = onCancelListener,
            onDismissListener = onDismissListener,
            isCancelable = isCancelable
        )
    }

    /**
     * The colour defaults are resolved when the call is made, and they are null if context is
     * null. A null context then fails at context!!, which is logged and yields null. A non-null
     * result is already showing.
     */
    fun buildDialog(
        context: Context?,
        title: CharSequence? = null,
        message: CharSequence? = null,
        positiveButtonText: String? = null,
        positiveButtonClickListener: DialogInterface.OnClickListener? = null,
        positiveButtonTextColor: Int? = context?.resolveColor(R.color.siq_dialog_positive_button_text_color),
        negativeButtonText: String? = null,
        negativeButtonClickListener: DialogInterface.OnClickListener? = null,
        negativeButtonTextColor: Int? = context?.resolveColor(R.color.siq_dialog_negative_button_text_color),
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        isCancelable: Boolean = true,
        isChatWindowDialog: Boolean = true
    ): AlertDialog? {
        // Catches every failure while building or showing, logs it through LiveChatUtil and
        // returns null instead of throwing to the caller.
        return kotlin.runCatching {
            // Create base builder
            val builder = createBuilder(context!!)
            // Listeners go on the builder before create(), so the created dialog carries them.
            onCancelListener?.let { builder.setOnCancelListener(it) }
            onDismissListener?.let { builder.setOnDismissListener(it) }
            builder.setCancelable(isCancelable)

            val binding = DialogBinding.inflate(LayoutInflater.from(context))
            // Only chat-window dialogs get the 28dp rounded background colour on the root view.
            // Other dialogs keep the layout's own background.
            if (isChatWindowDialog) {
                binding.root.setRoundedBackground(
                    radius = dpToPxInt(28),
                    backgroundColor = ThemeUtils.getColor(context, R.color.siq_dialog_background_color)
                )
            }

            binding.message.setTextColor(ThemeUtils.getColor(context, R.color.siq_dialog_text_color))
            binding.title.typeface = ChatConfig.getTypeface()
            // LinkMovementMethod lets link spans in a title or message respond to taps.
            binding.title.movementMethod = LinkMovementMethod.getInstance()

            binding.message.typeface = ChatConfig.getTypeface()
            binding.message.movementMethod = LinkMovementMethod.getInstance()

            // Set dialog texts
            if (title.isNullOrEmpty()) {
                binding.title.hide()
            } else {
                binding.title.text = title
            }

            // Colours were checked just above, so the !! cannot fail here. A null colour leaves
            // the layout's colour.
            if (positiveButtonTextColor.isNotNull()) {
                binding.positiveButton.setTextColor(positiveButtonTextColor!!)
            }

            if (negativeButtonTextColor.isNotNull()) {
                binding.negativeButton.setTextColor(negativeButtonTextColor!!)
            }

            if (message.isNullOrEmpty()) {
                binding.message.hide()
            } else {
                // The 16dp gap separates the message from a visible title. With no title the
                // margin is 0, so the message starts at the top. If the params are not
                // MarginLayoutParams the margin is left unchanged.
                binding.message.text = message
                (binding.message.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                    if (title.isNullOrEmpty()) 0 else dpToPxInt(16)
            }

            if (positiveButtonText.isNullOrEmpty()) {
                binding.positiveButton.hide()
            } else {
                binding.positiveButton.text = positiveButtonText
            }

            if (negativeButtonText.isNullOrEmpty()) {
                binding.negativeButton.hide()
            } else {
                binding.negativeButton.text = negativeButtonText
            }

            // Apply background and stroke programmatically
            setButtonStyle(
                button = binding.positiveButton,
                textColor = positiveButtonTextColor,
                backgroundColorRes = R.color.siq_dialog_positive_button_background_color
            )

            // The negative button is styled even when it is hidden. Its border takes its tint from
            // negativeButtonTextColor, or from black if that is null.
            setButtonStyle(
                button = binding.negativeButton,
                textColor = negativeButtonTextColor,
                backgroundColorRes = R.color.siq_dialog_negative_button_background_color
            )

            // Adds 24dp below the positive button, only in chat-window mode.
            if (isChatWindowDialog) {
                (binding.positiveButton.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = dpToPxInt(24)
            }

            builder.setView(binding.root)
            val alert = builder.create()
            // The window drawable follows the same mode: rounded corners for chat-window dialogs,
            // the plain background otherwise.
            val drawable = AppCompatResources.getDrawable(
                context,
                if (isChatWindowDialog) R.drawable.siq_mobilisten_alert_dialog_background_with_rounded_corners
                else R.drawable.siq_mobilisten_alert_dialog_background
            )
            alert.window?.setBackgroundDrawable(drawable)

            // Clicks can only come after show(), and by then the show listener has stored the
            // dialog. So button listeners receive that interface, not null.
            var dialog: DialogInterface? = null
            alert.setOnShowListener {
                dialog = it
            }

            // The caller's listener runs before dismiss(), so any onDismissListener fires after
            // it.
            binding.positiveButton.setOnClickListener {
                positiveButtonClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                alert.dismiss()
            }

            binding.negativeButton.setOnClickListener {
                negativeButtonClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                alert.dismiss()
            }

            // The dialog is shown here, so callers must not call show() again to display it.
            alert.show()
            alert
        }.onFailure {
            LiveChatUtil.log(it)
        }.getOrNull()
    }

    /**
     * No theme id is passed, so the builder uses the context's default alert dialog theme.
     */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context)
    }

    /**
     * Returns AlertDialogBaseTheme unless the application manager and preferences both exist and
     * SYNC_WITH_OS is false, in which case ZohoSalesIQ.getTheme() is returned. A missing
     * SYNC_WITH_OS key counts as true.
     */
    fun getDialogTheme(context: Context): Int = run {
        var theme = R.style.AlertDialogBaseTheme
        if (ZohoLiveChat.getApplicationManager() != null) {
            val prefs = ChatConfig.getPreferences()
            if (prefs != null) {
                if (prefs.getBoolean("SYNC_WITH_OS", true)) {
                    val themeName = ThemeUtils.getThemeName(context)
                    if (themeName == "null") {
                        val appContext = MobilistenInitProvider.getAppContext()
                        if (appContext != null) {
                            appContext.resources.configuration.uiMode
                        }
                    } else {
                        themeName == "Dark"
                    }
                } else {
                    theme = ZohoSalesIQ.getTheme()
                }
            }
        }
        theme
    }

    fun setButtonStyle(button: MobilistenTextView, textColor: Int?, backgroundColorRes: Int) {
        // Background color with a translucent border and rounded corners
        val backgroundColor = button.context.resolveColor(backgroundColorRes)
        // Alpha 30 out of 255 gives a faint border in the text colour. For example, text colour
        // 0xFF2196F3 gives border 0x1E2196F3. A null text colour falls back to black from the
        // button's theme.
        val borderColor = ColorUtils.setAlphaComponent(
            textColor ?: ResourcesCompat.getColor(button.context.resources, android.R.color.black, button.context.theme),
            30
        )
        button.setBackgroundWithStroke(backgroundColor, cornerRadii, borderColor = borderColor)
    }


    /**
     * Both the raw touch point and getLocationOnScreen use screen coordinates, so they compare
     * directly. The comparisons are strict, so edges count as outside: for a view at (100, 200)
     * sized 50x40, x=100 is outside, x=101 is inside and x=150 is outside.
     */
    fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        return x > viewX && x < (viewX + view.width) && y > viewY && y < (viewY + view.height)
    }

    /**
     * The touch listener goes on the window's decor view, but the bounds test uses the content
     * view. Touches on window padding or on the dimmed area inside the decor view therefore count
     * as outside. findViewById!! throws if the window has no content view.
     */
    fun Dialog.setOutsideTouchListener(onOutsideTouch: () -> Unit) {
        window?.decorView?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val isOutside = !isPointInsideView(
                    x = event.rawX,
                    y = event.rawY,
                    view = view.findViewById<View>(android.R.id.content)!!
                )
                // Only ACTION_DOWN is tested, so the callback runs at most once per gesture.
                if (isOutside) {
                   onOutsideTouch()
                }
            }
            // Returning true marks every event this listener receives as consumed, whether or not
            // it was outside.
            true
        }
    }
}
