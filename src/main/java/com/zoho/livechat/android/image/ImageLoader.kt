package com.zoho.livechat.android.image

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.setRoundedCorners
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

    /**
     * Fetches the image at the URL off the main thread and shows it with rounded corners; a
     * view bound again meanwhile keeps its newer image.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, radius: Float) {
        imageView.tag = url
        imageView.setImageDrawable(null)
        imageView.setRoundedCorners(null, radius)
        url ?: return
        thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                null
            }
            imageView.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }
    }
}
