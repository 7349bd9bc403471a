/*
 * Converts dp to pixels by the system display density, unrounded or rounded to whole pixels.
 */
@file:JvmName("DimensionUtils")

package com.zoho.salesiqembed.ktx

import android.content.res.Resources

fun dpToPxFloat(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/**
 * Math.round gives the nearest pixel: at density 2.625, 3 dp is 7.875, so 8.
 */
fun dpToPx(dp: Int): Int = Math.round(dpToPxFloat(dp.toFloat()))

/** These dp in pixels. */
val Int.dp: Int get() = dpToPx(this)

fun dpToPx(dp: Float): Float = dpToPxFloat(dp)

/** These dp in pixels, unrounded. */
@JvmName("dpToPxOf")
fun Int.dpToPx(): Float = dpToPxFloat(toFloat())

fun dpToPxInt(dp: Int): Int = dpToPx(dp)
