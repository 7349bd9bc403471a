/*
 * Static Java helpers for colours and drawables. Colours go through the Kotlin
 * Context.resolveColor extension, reached through its ContextExtensions file class, so resources
 * and theme attributes are treated as they are in ThemeUtils.
 */
package com.zoho.livechat.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.zoho.livechat.android.ColorRes;
import com.zoho.salesiqembed.ktx.ContextExtensions;

public class ViewUtils {

    /**
     * The chat's theme colour.
     */
    public static int getThemeColor(Context context) {
        return resolveColor(context, ColorRes.colorAccent);
    }

    /**
     * The colour of a colour resource or a theme attribute.
     */
    public static int resolveColor(Context context, int color) {
        return ContextExtensions.resolveColor(context, color);
    }

    /**
     * The resource a theme attribute points at, or 0.
     */
    public static int getAttributeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so references are followed. The result is 0 when the theme lacks
        // the attribute or holds an inline value with no resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * The colour with its alpha set to alpha (0 to 255).
     */
    public static int applyAlpha(int color, int alpha) {
        // The colour's own alpha is discarded: applyAlpha(0xFF336699, 128) gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static GradientDrawable createRoundedDrawable(int strokeColor, int fillColor, float radius, int strokeWidth, int dashColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        // A positive width draws the border in strokeColor; otherwise dashColor is passed with
        // that width.
        drawable.setStroke(strokeWidth, strokeWidth > 0 ? strokeColor : dashColor);
        return drawable;
    }
}
