/*
 * Sets View backgrounds built from GradientDrawable shapes: fills, corner radii, strokes,
 * gradients and touch ripples, plus outline clipping for images, a tint helper and show or hide by
 * visibility. Each call builds and assigns a new drawable, except setRoundedStroke, which keeps a
 * GradientDrawable background and only adds its border. Radii and stroke widths are pixels, not
 * dp.
 */
@file:JvmName("ViewExtensions")

package com.zoho.salesiqembed.ktx

import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat

/** A background of that colour with these corner radii (four x/y pairs), and a 1px stroke when given one. */
fun View.setRoundedBackground(radii: FloatArray?, strokeColor: Int?, color: Int) {
    background = GradientDrawable().apply {
        // cornerRadii reads four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        cornerRadii = radii
        setColor(color)
        // The stroke is one pixel wide at any density; with no strokeColor there is none.
        strokeColor?.let { setStroke(1, it) }
    }
}

/** Clips the image to rounded corners: these radii where given, else radius on every corner. */
fun ImageView.setRoundedCorners(radii: FloatArray?, radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // setRoundRect takes one radius, so when radii are given their largest value rounds
            // all four corners: radii of 0 and 12 give 12 everywhere.
            outline.setRoundRect(0, 0, view.width, view.height, radii?.maxOrNull() ?: radius)
        }
    }
    // Without clipToOutline the outline only shapes the shadow and the image draws past the
    // corners.
    clipToOutline = true
}

/** A background filled with fillColor and bordered with a strokeWidth line of strokeColor. */
fun View.applyRoundedBorder(radius: Int, fillColor: Int, strokeWidth: Float, strokeColor: Int, clip: Boolean) {
    background = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(fillColor)
        // Widths are rounded to whole pixels: 1.5 becomes 2.
        setStroke(Math.round(strokeWidth), strokeColor)
    }
    clipToOutline = clip
}

/** A background of that colour with radius on every corner. */
fun View.setRoundedBackground(radius: Int, backgroundColor: Int) {
    background = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(backgroundColor)
    }
}

/** A background of that colour with these corner radii and a strokeWidth px border of borderColor. */
fun View.setBackgroundWithStroke(backgroundColor: Int, radii: FloatArray, strokeWidth: Int = 1, borderColor: Int) {
    background = GradientDrawable().apply {
        cornerRadii = radii
        setColor(backgroundColor)
        setStroke(strokeWidth, borderColor)
    }
}

fun View.show() {
    visibility = View.VISIBLE
}

/** A border of that width (px) and colour around the view's current background shape, or a plain one. */
fun View.setRoundedStroke(width: Float, color: Int) {
    // A background of any other kind is replaced by an unfilled shape, so its colour is lost and
    // only the border shows.
    background = ((background as? GradientDrawable) ?: GradientDrawable()).apply { setStroke(Math.round(width), color) }
}

fun Drawable.setDrawableTint(color: Int) {
    DrawableCompat.setTint(DrawableCompat.wrap(this), color)
}

/** A background of that colour (and stroke) with these corner radii, rippling in rippleColor when touched (within its shape when masked). */
fun View.setRippleBackground(color: Int, radii: FloatArray?, strokeColor: Int?, masked: Boolean, rippleColor: Int) {
    // A lambda rather than a value, so content and mask get two separate drawables instead of one
    // instance in two layers.
    val shape = { GradientDrawable().apply { cornerRadii = radii; setColor(color); strokeColor?.let { setStroke(1, it) } } }
    background = RippleDrawable(ColorStateList.valueOf(rippleColor), shape(), if (masked) shape() else null)
}

fun View.hide() {
    visibility = View.GONE
}

/** A plain background of that colour. */
fun View.applyBackground(color: Int) {
    // This sets a plain colour drawable, so any rounded shape set by the functions above is
    // replaced.
    setBackgroundColor(color)
}

/** A background that runs through these colours in that direction. */
fun View.setGradientBackground(orientation: GradientDrawable.Orientation, colors: IntArray) {
    background = GradientDrawable(orientation, colors)
}
