package com.zoho.livechat.android.image

import android.graphics.BitmapFactory
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

object ImageLoader {

    /** Shows an image file or an image's bytes. */
    @JvmStatic
    fun load(imageView: ImageView, image: Any) {
        val bitmap = when (image) {
            is File -> BitmapFactory.decodeFile(image.path)
            is ByteArray -> BitmapFactory.decodeByteArray(image, 0, image.size)
            else -> null
        }
        imageView.setImageBitmap(bitmap)
    }

    /** Fetches the image at the url off the main thread and shows it, if the view still asks for it. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String) {
        imageView.tag = url
        thread {
            val bytes = runCatching { URL(url).readBytes() }.getOrNull()
            imageView.post { if (imageView.tag == url && bytes != null) load(imageView, bytes) }
        }
    }

    /** As loadImage, with the image's corners rounded by radius (px). */
    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String, radius: Float) {
        imageView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        imageView.clipToOutline = true
        loadImage(imageView, url)
    }

    /**
     * Loads the image at the url through Glide: cropped to a circle when asked, kept in the disk
     * cache when asked (under the key, else the url), with a placeholder while it loads, the error
     * drawable if it fails (unless the listener handles the failure) and the listener told of both.
     */
    @JvmStatic
    fun loadImage(
        imageView: ImageView, url: String?, thumbnail: String?, circle: Boolean, cache: Boolean,
        listener: RequestListener<Drawable>?, error: Drawable?, placeholder: Drawable?, key: String?
    ) {
        var request = Glide.with(imageView).load(url).thumbnail(thumbnail?.let { Glide.with(imageView).load(it) })
            .placeholder(placeholder).error(error).listener(listener).signature(ObjectKey(key ?: url.orEmpty()))
            .diskCacheStrategy(if (cache) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE)
        if (circle) request = request.circleCrop()
        request.into(imageView)
    }
}
