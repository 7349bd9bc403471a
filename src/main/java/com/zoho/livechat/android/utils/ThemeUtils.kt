/*
 * Builds colours and drawables for the SDK's views and reads theme choices. Every colour lookup
 * goes through Context.resolveColor, so both colour resources and theme attributes are accepted,
 * and a null context yields 0 instead of failing. createRoundedDrawable builds on
 * createShapeDrawable. getThemeName masks uiMode with UI_MODE_NIGHT_MASK, so a null context counts
 * as mode 0 and reads as "LIGHT".
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.salesiqembed.ktx.resolveColor

/** The colours, shapes and theme of the SDK's views. */
object ThemeUtils {

    /**
     * The accent is the colorAccent resource, resolved like any other colour.
     */
    @JvmStatic
    fun getAccentColor(context: Context?): Int = getColor(context, ColorRes.colorAccent)

    /** The colour of a colour resource or a theme attribute; 0 without a context. */
    @JvmStatic
    fun getColor(context: Context?, color: Int): Int = context?.resolveColor(color) ?: 0

    /**
     * Does the same lookup as getColor, since resolveColor tells attributes and resources apart
     * itself.
     */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int = getColor(context, attr)

    @JvmStatic
    fun createShapeDrawable(shape: Int, color: Int): GradientDrawable = GradientDrawable().apply {
        // shape takes one of GradientDrawable's shape constants, such as RECTANGLE or OVAL.
        this.shape = shape
        setColor(color)
    }

    /** A shape of that colour with rounded corners, bordered by a strokeWidth px line of strokeColor. */
    @JvmStatic
    fun createRoundedDrawable(shape: Int, color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable = createShapeDrawable(shape, color).apply {
        // The radius is in pixels; GradientDrawable rounds corners only for rectangles.
        cornerRadius = radius.toFloat()
        setStroke(strokeWidth, strokeColor)
    }

    /** The SDK's theme: "DARK" in the system's night mode, else "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context?): String =
        if ((context?.resources?.configuration?.uiMode ?: 0) and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"

    /** How the chat lines up messages: 1 shows the typing indicator with its text. */
    @JvmStatic
    fun getMessageAlignment(context: Context?): Int = ChatConfig.getPreferences()?.getInt("message_alignment", 0) ?: 0
}
