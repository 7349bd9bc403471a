package com.zoho.livechat.android.image

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.zoho.salesiqembed.ktx.dpToPxFloat
import com.zoho.salesiqembed.ktx.setRoundedCorners
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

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

    /** Fetches the image at the URL and shows it with its corners rounded by radius dp. */
    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String, radius: Float) {
        imageView.setRoundedCorners(null, dpToPxFloat(radius))
        MainScope().launch {
            val bytes = withContext(Dispatchers.IO) { runCatching { URL(url).readBytes() }.getOrNull() }
            bytes?.let { load(imageView, it) }
        }
    }
}
