/*
 * Puts images into ImageViews in three ways: decoding a file or bytes directly, fetching through
 * Glide with caching, placeholders and crops, or fetching raw bytes on a background thread and
 * posting the result back. The thread-based overloads tag the view with the requested url and show
 * a result only if the tag still matches, so a view reused for another url keeps its newer image.
 */
package com.zoho.livechat.android.image

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.signature.ObjectKey
import com.zoho.salesiqembed.ktx.dpToPxFloat
import com.zoho.salesiqembed.ktx.setRoundedCorners
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL
import com.zoho.livechat.android.utils.LiveChatUtil
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.concurrent.thread

object ImageLoader {

    /** Shows an image file or an image's bytes. */
    @JvmStatic
    fun load(imageView: ImageView, image: Any) {
        // Decodes on the calling thread; another type, or bytes that do not decode, give null and
        // clear the view.
        val bitmap = when (image) {
            is File -> BitmapFactory.decodeFile(image.path)
            is ByteArray -> BitmapFactory.decodeByteArray(image, 0, image.size)
            else -> null
        }
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Fetches the image at url into the view, cut to a circle or rounded by radius px, showing placeholder
     * meanwhile and error when it fails; the listener hears of the result first. The signature names the
     * image in the cache, which a new signature (or no caching) refreshes.
     */
    @JvmStatic
    fun load(
        imageView: ImageView, url: String, radius: Float?, isCircle: Boolean, cache: Boolean,
        listener: RequestListener<Drawable>?, error: Drawable?, placeholder: Drawable?, signature: String?
    ) {
        // cache false skips only the memory cache; the signature defaults to the url itself.
        var request = Glide.with(imageView).load(url).placeholder(placeholder).error(error).listener(listener)
            .skipMemoryCache(!cache).signature(ObjectKey(signature ?: url))
        // The circle wins over a radius; a null or non-positive radius leaves the image uncut, and
        // 7.9 becomes 7 because toInt truncates.
        if (isCircle) request = request.transform(CircleCrop())
        else if (radius != null && radius > 0) request = request.transform(RoundedCorners(radius.toInt()))
        request.into(imageView)
    }

    /** Fetches the image at the URL and shows it with its corners rounded by radius dp. */
    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String, radius: Float) {
        // The radius is converted from dp to px before the corners are set.
        imageView.setRoundedCorners(null, dpToPxFloat(radius))
        MainScope().launch {
            // Reads the bytes on the IO dispatcher; a failed read gives null and leaves the view
            // as it was.
            val bytes = withContext(Dispatchers.IO) { runCatching { URL(url).readBytes() }.getOrNull() }
            bytes?.let { load(imageView, it) }
        }
    }

    /**
     * Fetches the image at the URL off the main thread and shows it with rounded corners; a
     * view bound again meanwhile keeps its newer image.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, radius: Float) {
        imageView.tag = url
        imageView.setImageDrawable(null)
        // The radius goes in as given, without the dp conversion that loadRoundedImage applies.
        imageView.setRoundedCorners(null, radius)
        // A null url leaves the view cleared and starts no thread.
        url ?: return
        thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                null
            }
            // Kotlin == compares with equals, so a fetch is dropped only when the view has since
            // been tagged with a different url.
            imageView.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }
    }

    /** Fetches the image at the url off the main thread and shows it, if the view still asks for it. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String) {
        imageView.tag = url
        thread {
            val bytes = runCatching { URL(url).readBytes() }.getOrNull()
            // Unlike the overload above, the view is not cleared first, and a failed fetch leaves
            // the old image in place.
            imageView.post { if (imageView.tag == url && bytes != null) load(imageView, bytes) }
        }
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
        // The thumbnail url, when given, loads alongside and shows until the main image arrives;
        // with a null key and a null url, the signature is an empty string.
        var request = Glide.with(imageView).load(url).thumbnail(thumbnail?.let { Glide.with(imageView).load(it) })
            .placeholder(placeholder).error(error).listener(listener).signature(ObjectKey(key ?: url.orEmpty()))
            .diskCacheStrategy(if (cache) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE)
        if (circle) request = request.circleCrop()
        request.into(imageView)
    }
}
