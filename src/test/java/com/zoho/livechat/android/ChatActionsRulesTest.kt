/*
 * Drives the chat screen under Robolectric to check which actions the long-press operations sheet
 * offers, and how the screen handles failed sends, oversized or empty files, camera permission
 * results, consent and feedback on a chat whose status was changed. Every test starts from
 * openConversation, which saves chat-1 for conv-1 and gives server an empty, open conversation.
 * Tests add server messages before ChatScreen.open so that the first load shows them. Removing a
 * conversation from server partway through a test makes the next send end in ChatScreen.FAILED,
 * which is how the failed-message rules are reached. Several checks change shared preferences or
 * the saved chat's status and then read the same sheet again, so each assertion depends on the
 * steps before it.
 */
package com.zoho.livechat.android

import android.Manifest
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageOperationBottomSheet
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.FileOutputStream
import java.nio.ByteBuffer

/** The rules of the operations sheet and the error paths of the chat screen's actions. */
@RunWith(RobolectricTestRunner::class)
class ChatActionsRulesTest {

    /**
     * The saved chat-1 record. Tests set its status directly, and the sheet shows the new value on
     * the next operations call without the screen being reopened.
     */
    private lateinit var chat: SalesIQChat

    @Before
    fun openConversation() {
        StandIn.configure()
        chat = ChatScreen.saveChat("chat-1", "conv-1")
        // Dropping conv-1 before opening it again clears messages left by an earlier test, so row
        // counts such as rows(1) hold.
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    @Test
    fun theSheetOffersWhatTheMessageTheChatAndThePortalAllow() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        // The operator's message, alone at row 0, offers only Reply and Copy.
        assertEquals(listOf("Reply", "Copy"), screen.operations(1, 0).map { it.title })

        server.conversations.remove("conv-1")
        // conv-1 is gone from server, so this send fails; rows(2)[0] is the newest row, which is
        // the visitor's failed message.
        screen.send("Still there?")
        await { screen.status(screen.rows(2)[0]) == ChatScreen.FAILED }
        assertEquals(listOf("Reply", "Edit", "Copy", "Delete", "Resend"), screen.operations(2, 0).map { it.title })

        // With edit and reply turned off in preferences, Reply and Edit drop from the same sheet
        // while Copy, Delete and Resend stay.
        ChatConfig.getPreferences().edit().putBoolean("message_action_edit", false).putBoolean("message_action_reply", false).commit()
        assertEquals(listOf("Copy", "Delete", "Resend"), screen.operations(2, 0).map { it.title })

        // Status 4 removes Resend as well, leaving Copy and Delete.
        chat.status = 4
        assertEquals(listOf("Copy", "Delete"), screen.operations(2, 0).map { it.title })
    }

    @Test
    fun aFailedMessageIsDeletedHereAndACopyOnlyMessageCopiedAtOnce() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        screen.rows(1)
        server.conversations.remove("conv-1")
        screen.send("Still there?")
        await { screen.status(screen.rows(2)[0]) == ChatScreen.FAILED }

        // Delete on a failed message asks for confirmation in a dialog; the wait and the idle let
        // the dialog finish laying out before its positive button is clicked.
        screen.operations(2, 0).single { it.title == "Delete" }.view.performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.positive_button) != null }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button)!!.performClick()
        // After the delete, only the operator's "Hello" row is left.
        assertEquals("Hello", screen.text(screen.rows(1)[0]))

        // At status 3, a long press copies the message text to the clipboard straight away, and no
        // message_operations sheet is added.
        chat.status = 3
        screen.rows(1)[0].itemView.findViewById<View>(IdRes.siq_message_parent)!!.performLongClick()
        val clipboard = MobilistenInitProvider.getAppContext().getSystemService(ClipboardManager::class.java)!!
        await { clipboard.primaryClip?.getItemAt(0)?.text == "Hello" }
        assertNull(screen.fragment.childFragmentManager.findFragmentByTag("message_operations") as DialogFragment?)
    }

    @Test
    fun aSheetAskedForTwiceAtOnceShowsOnce() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        screen.rows(1)
        val sheet = MessageOperationBottomSheet {}.apply { chat = this@ChatActionsRulesTest.chat; message = screen.adapter.getMessages()[0] }
        // Two calls in a row with the same manager and tag must still leave a single instance of
        // the sheet among the child fragments.
        repeat(2) { sheet.showOperations(screen.fragment.childFragmentManager, "twice", true, true, true) }
        // The pause gives a second show, if one were queued, time to land before the count.
        Thread.sleep(500)
        await { sheet.dialog?.isShowing == true }
        assertEquals(1, screen.fragment.childFragmentManager.fragments.count { it === sheet })
    }

    @Test
    fun aFileOverTheLimitIsRefusedAndAFailedUploadReported() {
        val screen = ChatScreen.open()
        // Writing one byte at position 51,199,999 makes a sparse file of 51,200,000 bytes, which
        // the screen must refuse with the toast while sending nothing to conv-1.
        screen.pickFile("film.mp4", "video/mp4") { (it as FileOutputStream).channel.write(ByteBuffer.wrap(byteArrayOf(0)), 51_199_999) }
        await { ShadowToast.getTextOfLatestToast() == "The file is larger than 50 MB and cannot be sent." }
        assertTrue(server.conversations["conv-1"]!!.isEmpty())

        // chat-2 has no rchatid, so a file picked there goes through ConversationQueueUi, whose
        // start result for conv-2 is awaited with error code 1007 before the empty-file toast.
        ChatScreen.saveChat("chat-2", "conv-2").rchatid = null
        val notOpen = ChatScreen.open("chat-2")
        notOpen.pickFile("empty.txt", "text/plain") { }
        await { ConversationQueueUi.startResults["conv-2"]?.error?.code == 1007 }
        await { ShadowToast.showedToast("The file is empty") }
    }

    @Test
    fun aCameraRefusedForGoodOpensTheSettingsConsentKeepsTheUnreadCountAndAClosedChatTakesNoFeedback() {
        val screen = ChatScreen.open()
        // A denied camera result for request code 302 sends the visitor to this app's details page
        // in system settings.
        screen.fragment.onRequestPermissionsResult(302, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.activity.application).nextStartedActivity.action)
        // At API level 22 and below the camera's permission is held from install
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        screen.fragment.onRequestPermissionsResult(302, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Restoring the real level keeps the override from leaking into later checks and tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        // The granted result then starts the image-capture activity for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen.activity).nextStartedActivityForResult?.intent?.action)

        // With consent stored, opening chat-3 must leave its unread count of 2 unchanged.
        ChatConfig.getPreferences().edit().putBoolean("chat_gdpr_consent", true).commit()
        ChatScreen.saveChat("chat-3", "conv-3").unreadCount = 2
        val closed = ChatScreen.open("chat-3")
        assertEquals(2, LiveChatUtil.getChat("chat-3").unreadCount)

        LiveChatUtil.getChat("chat-3").status = 4
        // The latest dialog is captured first, so the identity check below shows that feedback on
        // the status-4 chat opened no new dialog.
        val shown = ShadowDialog.getLatestDialog()
        closed.fragment.showFeedback(Message("f-1", "chat-3", messageType = Message.MessageType.Feedback, attachment = Message.Attachment(rating = 2)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() === shown)
    }
}
