/*
 * Glide listener for a zoomable image view: successful loads pass through untouched, and failed
 * loads blank the view.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.ui.customviews.ZoomableImageView

internal class ZoomableImageLoadListener(private val view: ZoomableImageView) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean = onDrawableLoaded(resource, model, target, dataSource, isFirstResource)

    /**
     * Returning true tells Glide the failure is handled, so the target's own failure handling,
     * such as an error drawable, is skipped.
     */
    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        view.setImageDrawable(null)
        return true
    }

    /**
     * Returning false lets Glide deliver the drawable to the target as usual.
     */
    private fun onDrawableLoaded(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean = false
}
