/*
 * Context extensions for colours, drawables and locale. JvmName makes Java see them as the class
 * ContextExtensions, which is how ViewUtils reaches resolveColor. resolveColor accepts a colour
 * resource or a theme attribute, and getTintedDrawable reuses it for its tint.
 */
@file:JvmName("ContextExtensions")

package com.zoho.salesiqembed.ktx

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import java.util.Locale

/**
 * The colour of a colour resource, or of a theme attribute (such as android.R.attr.textColorPrimary),
 * with its alpha multiplied by alpha.
 */
@JvmOverloads
fun Context.resolveColor(color: Int, alpha: Float = 1f): Int {
    // Tells the two kinds apart by resource type name; an id that names no resource makes
    // getResourceTypeName throw Resources.NotFoundException.
    val resolved = if (resources.getResourceTypeName(color) == "attr") {
        val value = TypedValue()
        theme.resolveAttribute(color, value, true)
        // An attribute pointing at a colour resource is read through ContextCompat; an inline
        // colour has resourceId 0 and carries its ARGB in value.data.
        if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    } else {
        ContextCompat.getColor(this, color)
    }
    // alpha scales the existing alpha: full 255 times 0.5 becomes 127.
    return if (alpha == 1f) resolved else ColorUtils.setAlphaComponent(resolved, (android.graphics.Color.alpha(resolved) * alpha).toInt())
}

/**
 * A plain resource lookup, with none of resolveColor's attribute handling.
 */
fun Context.getColorCompat(color: Int): Int = ContextCompat.getColor(this, color)

/** This context with its resources in that locale. */
fun Context.withLocale(locale: Locale): Context =
    createConfigurationContext(Configuration(resources.configuration).apply { setLocale(locale) })

/** The drawable, tinted with the colour. */
fun Context.getDrawable(drawable: Int, color: Int): android.graphics.drawable.Drawable? =
    ContextCompat.getDrawable(this, drawable)?.mutate()?.apply { setTint(color) }

/** The drawable, tinted with the colour resource's colour. */
fun Context.getTintedDrawable(drawable: Int, color: Int): Drawable? =
    AppCompatResources.getDrawable(this, drawable)?.mutate()?.apply { setDrawableTint(resolveColor(color)) }
