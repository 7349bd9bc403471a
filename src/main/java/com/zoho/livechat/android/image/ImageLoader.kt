package com.zoho.livechat.android.image

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File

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
}
