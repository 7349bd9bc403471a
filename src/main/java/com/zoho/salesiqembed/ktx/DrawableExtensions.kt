@file:JvmName("DrawableExtensions")

package com.zoho.salesiqembed.ktx

import android.graphics.drawable.Drawable

/** A copy of the drawable tinted with that colour. */
fun applyTint(drawable: Drawable?, color: Int): Drawable? = drawable?.mutate()?.apply { setTint(color) }
