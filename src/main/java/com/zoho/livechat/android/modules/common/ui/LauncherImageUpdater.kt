package com.zoho.livechat.android.modules.common.ui

import android.widget.TextView
import com.bumptech.glide.Glide
import com.zoho.livechat.android.R
import com.zoho.livechat.android.constants.ApiConstants
import com.zoho.livechat.android.image.ImageLoader
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.notifications.ui.helpers.NotificationHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LauncherImageUpdater - Updates launcher icon with operator or default image and unread count badge
 */
object LauncherImageUpdater {
    /**
     * Updates the launcher image with operator photo (if single chat) or default image,
     * and updates the unread count badge.
     *
     * @param textView The TextView to display the unread count badge
     */
    suspend fun update(textView: TextView) {
        val chatIds = LiveChatUtil.getConnectedChatIds()
        // The operator photo is used only when exactly one chat is connected; zero or several
        // chats fall back to the default image.
        if (LiveChatUtil.canShowOperatorImageInLauncher() && chatIds.size == 1) {
            val chat = LiveChatUtil.getChat(chatIds[0])
            // Only the view updates switch to the main thread; the chat and unread-count lookups
            // run on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                loadOperatorImage(chat)
            }
        } else {
            withContext(Dispatchers.Main) {
                loadDefaultImage()
            }
        }
        // The badge is updated after the image, as the last step.
        val unreadCount = NotificationHelper.unreadCount()
        withContext(Dispatchers.Main) {
            showLauncherImage(unreadCount, textView)
        }
    }

    /**
     * The operator of the chat on the launcher: their photo, fetched as their conversation row
     * fetches it (the image key, else the attender's id), with a placeholder until it comes.
     */
    private fun loadOperatorImage(chat: SalesIQChat?) {
        if (chat == null) return loadDefaultImage()
        val imageView = LauncherManager.getCurrentLauncherViews()?.launcherImageView ?: return
        // An earlier chat's photo still on its way is dropped
        Glide.with(imageView).clear(imageView)
        imageView.setImageResource(R.drawable.siq_launcher_operator)
        val id = chat.attenderImgkey?.takeIf { it.isNotEmpty() } ?: chat.attenderid?.takeIf { it.isNotEmpty() } ?: return
        val placeholder = imageView.drawable
        ImageLoader.load(imageView, ApiConstants.getAttenderImageUrl(id, chat.isBotAttender), null, false, true, null, placeholder, placeholder, id)
    }

    /** The icon the host set (LauncherManager.setLauncherIcon), else the SDK's own. */
    private fun loadDefaultImage() {
        val imageView = LauncherManager.getCurrentLauncherViews()?.launcherImageView ?: return
        // An operator's photo still on its way is dropped
        Glide.with(imageView).clear(imageView)
        val icon = LauncherManager.getLauncherState()?.getIcon()
        if (icon != null) imageView.setImageDrawable(icon) else imageView.setImageResource(R.drawable.siq_launcher_icon)
    }

    /** The unread count on the badge; none leaves it empty. */
    private fun showLauncherImage(count: Int, textView: TextView) {
        textView.text = if (count > 0) count.toString() else ""
    }
}
