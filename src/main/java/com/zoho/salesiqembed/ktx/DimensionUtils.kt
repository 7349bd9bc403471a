@file:JvmName("DimensionUtils")

package com.zoho.salesiqembed.ktx

import android.content.res.Resources

fun dpToPxFloat(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun dpToPx(dp: Int): Int = Math.round(dpToPxFloat(dp.toFloat()))

/** These dp in pixels. */
val Int.dp: Int get() = dpToPx(this)

fun dpToPx(dp: Float): Float = dpToPxFloat(dp)

fun dpToPxInt(dp: Int): Int = dpToPx(dp)
