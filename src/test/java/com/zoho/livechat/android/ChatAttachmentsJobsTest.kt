/*
 * Checks, one test per kind, how operator messages carrying files, audio, locations, upload
 * requests, feedback cards, star ratings and pre-chat forms are shown as rows, and what tapping
 * them does. Each test seeds conv-1 on server through operatorMessage, which takes the JSON object
 * returned by addMessage and sets its type, meta and attachment. The test then opens ChatScreen so
 * that the rows bind those messages. Rows come back newest first, so with two messages rows(n)[0]
 * is the last one added. Downloads are served from server.files, keyed by URL, and their results
 * are read back through the message's extras; taps that leave the screen are checked through
 * Robolectric's record of started activities and the latest dialog.
 */
package com.zoho.livechat.android

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.adapters.viewholder.AudioMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.BotFileUploadViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FeedbackCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FileAttachmentViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.LocationViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PreChatFormViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RatingViewHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.livechat.android.utils.FileNameUtil
import com.zoho.livechat.android.utils.FormDataStore
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.media.MediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** One test per job of the attachment, location, feedback, rating and request messages, from ChatActivity. */
@RunWith(RobolectricTestRunner::class)
class ChatAttachmentsJobsTest {

    /**
     * The saved chat-1 record, passed to holders that are bound by hand, and given a status before
     * the form test opens the screen.
     */
    private lateinit var chat: SalesIQChat

    @Before
    fun openConversation() {
        StandIn.configure()
        chat = ChatScreen.saveChat("chat-1", "conv-1")
        // Dropping conv-1 before opening it again means each test sees only the messages it adds.
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    /** An operator's message of that type, with its meta and attachment as the server sends them. */
    private fun operatorMessage(type: String, text: String?, meta: String? = null, attachment: String? = null) =
        server.addMessage("conv-1", "op-1", "Ann", text, null).put("type", type)
            .apply { meta?.let { put("meta", JSONObject(it)) }; attachment?.let { put("attachment", JSONObject(it)) } }

    /**
     * Writes a 4×4 RGB PNG to a temporary file removed at JVM exit and returns its file URI, used
     * as a location card's map image so the row has a real image to load.
     */
    private fun image(): String {
        val file = File.createTempFile("map", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.toURI().toString()
    }

    @Test
    fun aFileShowsItsNameSizeAndTypeThenDownloadsAndOpens() {
        // The first file's bytes count 0 to 255 and repeat, 2048 in all, matching the fileSize in
        // its attachment.
        server.files["https://files.example/invoice.pdf"] = ByteArray(2048) { it.toByte() }
        operatorMessage("File", null, attachment = """{"fileName":"invoice.pdf","fileSize":2048,"url":"https://files.example/invoice.pdf"}""")
        // A second message names the same file but points at another URL, with 1024 bytes of 7.
        server.files["https://files.example/2/invoice.pdf"] = ByteArray(1024) { 7 }
        operatorMessage("File", null, attachment = """{"fileName":"invoice.pdf","fileSize":1024,"url":"https://files.example/2/invoice.pdf"}""")
        val screen = ChatScreen.open()
        val row = screen.rows(2)[1] as FileAttachmentViewHolder
        // Row 1 is the first message added: its 2048 bytes show as 2048 / 1024 = "2.0 KB", and its
        // type shows as "pdf".
        assertEquals(listOf("invoice.pdf", "2.0 KB", "pdf"), listOf(row.nameText, row.sizeText, row.extText).map { it.text.toString() })
        // Before the download, the action icon shows the download arrow.
        assertEquals(DrawableIds.salesiq_download_arrow, shadowOf(row.actionIcon.drawable).createdFromResId)

        // The first tap downloads the file; the reloaded row shows its icon parent once the file
        // is saved, and the saved path is kept in the message's extras.localFilePath.
        row.fileBackground.performClick()
        await { (screen.rows(2)[1] as FileAttachmentViewHolder).iconParent.visibility == View.VISIBLE }
        val file = File(screen.adapter.getMessages()[1].extras!!.localFilePath!!)
        assertEquals(2048L, file.length())
        // row is the holder fetched before the download, and its download button is now hidden.
        assertEquals(View.GONE, row.downloadButton.visibility)

        // A second tap on the downloaded file starts a chooser whose EXTRA_INTENT views it as
        // application/pdf, through a file-provider content URI ending in the saved file's name.
        row.fileBackground.performClick()
        val view = shadowOf(screen.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("content://com.cyralin.vro.siqfileprovider/files/${file.name}", view.data.toString())

        // A file of the same name in another message is kept apart
        (screen.rows(2)[0] as FileAttachmentViewHolder).fileBackground.performClick()
        // Downloading the other message writes a file of its own: that file holds the 1024 sevens,
        // and the first file still holds 2048 bytes.
        await { screen.adapter.getMessages()[0].extras?.localFilePath != null }
        assertEquals(ByteArray(1024) { 7 }.toList(), File(screen.adapter.getMessages()[0].extras!!.localFilePath!!).readBytes().toList())
        assertEquals(2048L, file.length())
    }

    @Test
    fun anAudioDownloadsThenPlaysAndPausesWithItsProgress() {
        server.files["https://files.example/note.mp3"] = ByteArray(1000)
        val id = operatorMessage("Audio", null, attachment = """{"fileName":"note.mp3","fileSize":1000,"url":"https://files.example/note.mp3"}""").getString("id")
        // The path is built from the file name and the message id, the same place the download
        // lands, so Robolectric's retriever and player can be given a 65000 ms duration for it
        // before the screen opens.
        val file = FileNameUtil.getFileFromDisk(FileNameUtil.getFileName("note.mp3", id.toLong()))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MobilistenInitProvider.getAppContext(), Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(65000, 0))
        val screen = ChatScreen.open()
        // Before the download, the row shows the attachment's size, "1000 B", where the duration
        // goes later.
        assertEquals("1000 B", (screen.rows(1)[0] as AudioMessageViewHolder).durationText.text.toString())

        (screen.rows(1)[0] as AudioMessageViewHolder).downloadParent.performClick()
        // mediaDuration is set once the file is read; 65000 ms then shows as "1:05" and becomes
        // the seek bar's max, so progress is counted in milliseconds.
        await { screen.adapter.getMessages()[0].extras?.mediaDuration != null }
        val row = screen.rows(1)[0] as AudioMessageViewHolder
        assertEquals("1:05", row.durationText.text.toString())
        assertEquals(65000, row.seekBar.max)

        // A tap on the downloaded audio starts it in AudioPlayer and swaps the icon to pause.
        row.downloadParent.performClick()
        val url = AudioPlayer.getCurrentUrl()
        assertTrue(AudioPlayer.isPlaying(url))
        assertEquals(DrawableIds.ic_pause, shadowOf(row.actionIcon.drawable).createdFromResId)
        // Advancing the main looper by 3000 ms lets playback progress; the text shows whole
        // seconds, so a progress of 2400 reads "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(row.seekBar.progress >= 2000)
        assertEquals("0:0" + row.seekBar.progress / 1000, row.durationText.text.toString())

        // Another tap pauses the same URL and brings back the play icon.
        row.downloadParent.performClick()
        assertFalse(AudioPlayer.isPlaying(url))
        assertEquals(DrawableIds.ic_play, shadowOf(row.actionIcon.drawable).createdFromResId)
    }

    @Test
    fun aLocationShowsItsMapAndATapOpensIt() {
        // The meta card carries the map image URI and the coordinates 12.5 and 77.25, and the
        // message text is the address.
        operatorMessage("Location", "Main St", """{"cardData":{"value":{"image":"${image()}","latitude":12.5,"longitude":77.25}}}""")
        val screen = ChatScreen.open()
        assertEquals("Main St", screen.text(screen.rows(1)[0]))
        // The list may bind the message again in another holder: wait on the row as laid out now
        await { (screen.laidOut()[0] as LocationViewHolder).locationImage.drawable != null }
        val row = screen.laidOut()[0] as LocationViewHolder

        // The expected map intent queries the address with the coordinates; registering an
        // activity for it lets the package manager resolve it, and the tap must start an activity
        // with the same data.
        val map = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=Main+St@12.5,77.25"))
        val maps = ActivityInfo().apply { packageName = "maps"; name = "Maps"; applicationInfo = ApplicationInfo().apply { packageName = "maps" } }
        shadowOf(screen.activity.packageManager).addResolveInfoForIntent(map, ResolveInfo().apply { activityInfo = maps })
        row.locationImage.performClick()
        assertEquals(map.data, shadowOf(screen.activity).nextStartedActivity.data)
    }

    @Test
    fun aBotsFileRequestShowsItsUploadButtonThatPicksAFile() {
        operatorMessage("WidgetFileUpload", "Please upload your invoice")
        val screen = ChatScreen.open()
        // A file-upload request from the bot shows its text and a visible upload button.
        val row = screen.rows(1)[0] as BotFileUploadViewHolder
        assertEquals("Please upload your invoice", screen.text(row))
        assertEquals(View.VISIBLE, row.buttonText.visibility)

        // The button starts a chooser for a result, and its inner intent is ACTION_GET_CONTENT.
        row.uploadButtonView.performClick()
        val chooser = shadowOf(screen.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun aFeedbackCardShowsTheRatingAndCommentGivenOrSendsWhatIsWritten() {
        // Four cards, read back newest first as: rated 1, expired without a rating, expired with a
        // comment, and rated 3.
        operatorMessage("Feedback", null, attachment = """{"rating":3}""")
        operatorMessage("Feedback", null, attachment = """{"isFeedbackCardExpired":true,"ratingMessage":"Quick answers"}""")
        operatorMessage("Feedback", null, attachment = """{"isFeedbackCardExpired":true}""")
        operatorMessage("Feedback", null, attachment = """{"rating":1}""")
        val screen = ChatScreen.open()
        // The first row, rated 1, is unused here, and rated is the rating-3 card.
        val (_, unrated, commented, rated) = screen.rows(4).map { it as FeedbackCardViewHolder }

        // The rating-3 card shows the happy icon and text and hides its feedback button, while the
        // card with a ratingMessage hides the icon and shows the feedback-response text.
        assertEquals(View.VISIBLE, rated.getRatingIcon().visibility)
        assertEquals(R.drawable.siq_feedback_rating_happy, shadowOf(rated.getRatingIcon().drawable).createdFromResId)
        assertEquals(screen.activity.getString(R.string.livechat_messages_feedback_rating_happy), screen.text(rated))
        assertEquals(View.GONE, rated.feedbackButtonText.visibility)
        assertEquals(View.GONE, commented.getRatingIcon().visibility)
        assertEquals(screen.activity.getString(R.string.livechat_messages_feedback_response), screen.text(commented))

        // The closed card with neither has a button that asks what the visitor thinks, which goes with the chat's newest rating
        unrated.feedbackButtonText.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        ((dialog.window!!.decorView as ViewGroup).children().first { it is EditText } as EditText).setText("Thanks")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The comment is sent with conversation conv-1 and rating "1", the rating of the newest
        // card, and the dialog then closes.
        await { server.feedbacks.any { it == mapOf("conversation_id" to "conv-1", "rating" to "1", "feedback" to "Thanks") } }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aTappedStarSubmitsTheRating() {
        // Level 5 in input_card shows five stars.
        operatorMessage("WidgetStarRating", "How did we do?", """{"input_card":{"level":5}}""")
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0] as RatingViewHolder
        assertEquals(5, row.starParents.count { it.visibility == View.VISIBLE })

        // Stars are zero-based, so tapping index 3 sends "4" to conv-1 as the visitor.
        row.starParents[3].performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        await { server.conversations["conv-1"]!!.any { it.optString("text") == "4" && it.optString("sender") == "visitor-1" } }
    }

    @Test
    fun theFormButtonOpensThePreChatFormToFill() {
        // The form for acme has two fields, one filled with "Ann" and one empty.
        server.setVisitorForm("acme", """{"type":"open","fields":[{"value":"Ann"},{"value":""}]}""")
        operatorMessage("PreChatForm", "Tell us who you are", """{"hideInput":true}""")
        chat.status = 5
        val screen = ChatScreen.open()
        (screen.rows(1)[0] as PreChatFormViewHolder).logButton.performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The request that fetched the form carries avuid, lsid and clear_context=true, and the
        // dialog's inputs are filled from the fetched fields in order.
        assertEquals(mapOf("avuid" to "visitor-1", "lsid" to "ls-1", "clear_context" to "true"), server.formRequests.last())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val inputs = (dialog.window!!.decorView as ViewGroup).children().filterIsInstance<EditText>()
        assertEquals(listOf("Ann", ""), inputs.map { it.text.toString() })
        inputs[1].setText("ann@example.com")
        // Confirming stores the edited values in FormDataStore.savedForm, in field order.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Ann", "ann@example.com"), FormDataStore.savedForm!!.fields.map { it.value })

        // A fetch that brings no form opens nothing, not the form fetched before
        server.setVisitorForm("acme", "{}")
        (screen.rows(1)[0] as PreChatFormViewHolder).logButton.performClick()
        // After the empty fetch sets isFormEmpty, the pause and the idle give any dialog time to
        // show; the latest dialog, which is the form from before, must be closed.
        await { FormDataStore.isFormEmpty }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFileWhoseAddressHasAQueryDownloadsAndItsRowReusedForAnUnsentFileOpensNothing() {
        // The download URL has a query string, and the file must still be saved with all 512
        // bytes.
        server.files["https://files.example/get?id=7&name=a.pdf"] = ByteArray(512) { 3 }
        operatorMessage("File", null, attachment = """{"fileName":"a.pdf","fileSize":512,"url":"https://files.example/get?id=7&name=a.pdf"}""")
        val screen = ChatScreen.open()
        (screen.rows(1)[0] as FileAttachmentViewHolder).fileBackground.performClick()
        await { (screen.laidOut()[0] as FileAttachmentViewHolder).iconParent.visibility == View.VISIBLE }
        assertEquals(512L, File(screen.adapter.getMessages()[0].extras!!.localFilePath!!).length())

        val row = screen.laidOut()[0] as FileAttachmentViewHolder
        // Binding the same holder to a visitor's failed file message, which has no local path,
        // must make a tap start no activity.
        row.bindMessage(chat, Message("f-1", "chat-1", sender = "visitor-1", content = "b.pdf", messageType = Message.MessageType.File,
            status = Message.Status.Failure, attachment = Message.Attachment(fileName = "b.pdf", fileSize = 10)))
        row.fileBackground.performClick()
        assertEquals(null, shadowOf(screen.activity).nextStartedActivity)
    }
}
