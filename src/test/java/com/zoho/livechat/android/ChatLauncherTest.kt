/*
 * Drives the floating launcher over MainActivity. Each test opens activities through open, which
 * records their controllers for teardown, and reads the launcher view that
 * ChatState.getLauncherView holds for each activity. Touches go straight to the launcher view as
 * MotionEvents. keyboard mimics an on-screen keyboard by shrinking the default display's height
 * and firing a global layout. Nearly every step ends with settle, which runs one second of
 * main-looper time so posted and delayed work finishes before the asserts. startSdk resets the
 * state and visibility before each test, and settings are changed through ChatConfig's
 * preferences.
 */
package com.zoho.livechat.android

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cyralin.vro.MainActivity
import com.zoho.commons.LauncherProperties
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.config.ChatState
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.LauncherManager
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatGlobals
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ZohoSalesIQ.Launcher.VisibilityMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDisplay
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** The floating chat launcher over the host app's MainActivity: one test per job, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ChatLauncherTest {

    /**
     * Holds every controller from open, so closeActivities can tear them down newest first.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun startSdk() {
        StandIn.configure()
        // Gives every open chat status 4, so chats from earlier tests no longer count as open; the
        // WHEN_ACTIVE_CHAT check later relies on this.
        LiveChatUtil.getAllOpenChatIds().forEach { LiveChatUtil.getChat(it).status = 4 }
        // Launcher state 2 with visibility ALWAYS is the starting point, and tests that need state
        // 1 or 3 set it themselves.
        LauncherManager.setLauncherState(LauncherProperties(2))
        ZohoSalesIQ.Launcher.show(VisibilityMode.ALWAYS)
    }

    @After
    fun closeActivities() {
        // Each activity is paused, stopped and destroyed, newest first, and then pending work
        // runs.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        settle()
    }

    @Test
    fun showsRefreshesAndRemovesTheLauncher() {
        val activity = open()
        val launcher = launcherOf(activity)
        assertTrue(launcher.isAttachedToWindow)

        // A chat with two unread messages, and refreshLauncher puts that count on the badge.
        LiveChatUtil.saveChat(SalesIQChat("chat-l1", "visitor-1", 2).apply { unreadCount = 2 })
        LauncherManager.refreshLauncher()
        settle()
        assertEquals("2", badgeOf(activity).text.toString())

        // NEVER removes the launcher: the activity's entry is cleared and the old view leaves the
        // window.
        ZohoSalesIQ.Launcher.show(VisibilityMode.NEVER)
        settle()
        assertNull(ChatState.getLauncherView(activity))
        assertFalse(launcher.isAttachedToWindow)
    }

    @Test
    fun hidesTheLauncherWhileTheKeyboardIsOpen() {
        // Set before open, so the activity starts with state 1.
        LauncherManager.setLauncherState(LauncherProperties(1))
        val activity = open()
        // A 200 px keyboard removes the launcher, and closing the keyboard brings back an attached
        // one.
        keyboard(activity, 200)
        assertNull(ChatState.getLauncherView(activity))

        keyboard(activity, 0)
        assertTrue(launcherOf(activity).isAttachedToWindow)
    }

    @Test
    fun showsTheOperatorOrTheHostsIconAndTheUnreadCount() {
        // With operator_image_in_launcher on and a chat open, the launcher shows the operator
        // placeholder and the chat's unread count.
        ChatConfig.getPreferences().edit().putBoolean("operator_image_in_launcher", true).commit()
        LiveChatUtil.saveChat(SalesIQChat("chat-l2", "visitor-1", 2).apply { unreadCount = 3 })
        val activity = open()
        assertEquals(R.drawable.siq_launcher_operator, shadowOf(imageOf(activity).drawable).createdFromResId)
        assertEquals("3", badgeOf(activity).text.toString())
        assertEquals(View.VISIBLE, badgeOf(activity).visibility)

        // The attender's photo that the server holds replaces the placeholder once fetched
        server.photos["op-7"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Refreshing with an attender id starts fetching the 4 by 4 PNG stored under that id.
        LiveChatUtil.getChat("chat-l2").attenderid = "op-7"
        LauncherManager.refreshLauncher()
        settle()
        await { imageOf(activity).drawable is BitmapDrawable }

        // A chat that ends while its attender's photo is on its way leaves the next chat's placeholder as it is
        server.photos["op-8"] = server.photos["op-7"]!!
        // A second attender's photo is requested, and then the chat ends and a chat without an
        // attender opens before the fetch completes.
        LiveChatUtil.getChat("chat-l2").attenderid = "op-8"
        LauncherManager.refreshLauncher()
        settle()
        LiveChatUtil.getChat("chat-l2").status = 4
        LiveChatUtil.saveChat(SalesIQChat("chat-l3", "visitor-1", 2))
        LauncherManager.refreshLauncher()
        settle()
        // Half a second of real time lets the fetch for the ended chat finish, and settle then
        // delivers whatever it posts.
        Thread.sleep(500)
        settle()
        // The late photo is dropped, so the new chat keeps the placeholder.
        assertEquals(R.drawable.siq_launcher_operator, shadowOf(imageOf(activity).drawable).createdFromResId)

        LiveChatUtil.getChat("chat-l3").status = 4
        // With no chat open, setIcon's drawable is shown as that same instance and the badge
        // hides.
        val icon = ColorDrawable(Color.GREEN)
        ZohoSalesIQ.Launcher.setIcon(icon)
        settle()
        assertSame(icon, imageOf(activity).drawable)
        assertEquals(View.GONE, badgeOf(activity).visibility)
    }

    @Test
    fun aTapOpensTheChat() {
        val activity = open()
        // Down then up at the same point counts as a tap, which starts ChatActivity.
        val (x, y) = centreOf(activity)
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_UP, x, y)
        assertEquals(ChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Under state 3, performClick on the launcher has the same result.
        LauncherManager.setLauncherState(LauncherProperties(3))
        settle()
        launcherOf(activity).performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDragMovesTheLauncherAndSnapsItToTheNearestEdge() {
        val activity = open()
        val (x, y) = centreOf(activity)
        // Holds, then moves 200 px right and 250 px up. During the drag x follows the finger, so
        // params.x of 200 means the launcher started at x 0, and the view is raised.
        drag(activity, x, y, x + 200, y - 250)
        val params = paramsOf(activity)
        assertEquals(200, params.x)
        assertTrue(launcherOf(activity).findViewById<View>(R.id.siq_parent_layout).elevation > 0)

        // Releasing snaps the launcher to the right edge: x becomes the display width and the
        // elevation drops back to 0.
        touch(activity, MotionEvent.ACTION_UP, x + 200, y - 250)
        settle()
        assertEquals(ChatConfig.getDisplayWidth(), paramsOf(activity).x)
        assertEquals(0f, launcherOf(activity).findViewById<View>(R.id.siq_parent_layout).elevation)
    }

    @Test
    fun droppingTheLauncherOnTheDismissTargetRemovesIt() {
        // With drag-to-dismiss on, releasing after this 100 px move marks the launcher dismissed.
        ZohoSalesIQ.Launcher.enableDragToDismiss(true)
        val activity = open()
        val (x, y) = centreOf(activity)
        drag(activity, x, y, x + 100, y)
        settle()
        touch(activity, MotionEvent.ACTION_UP, x + 100, y)
        settle()
        assertTrue(LiveChatGlobals.isLauncherDismissed())

        // Once the launcher is dismissed, a refresh does not bring it back.
        LauncherManager.refreshLauncher()
        settle()
        assertNull(ChatState.getLauncherView(activity))
    }

    @Test
    fun keepsThePositionInStepAcrossTheNewestActivities() {
        val first = open()
        // Pauses the first activity before the second opens, so the second is the newest.
        controllers[0].pause()
        val second = open()
        val (x, y) = centreOf(second)
        drag(second, x, y, x + 200, y - 100)
        touch(second, MotionEvent.ACTION_UP, x + 200, y - 100)
        settle()
        assertEquals(ChatConfig.getDisplayWidth(), paramsOf(second).x)
        // After the snap in the second activity, the first activity's launcher takes the same x
        // and y.
        assertEquals(paramsOf(second).x, paramsOf(first).x)
        assertEquals(paramsOf(second).y, paramsOf(first).y)
    }

    @Test
    fun showsOnlyWhereAndWhileTheSettingsAllowIt() {
        val activity = open()
        val settings = ChatConfig.getPreferences()
        // Sets one flag, reads canShowLauncher, then removes the flag, so each check starts from
        // the stored defaults.
        fun allowedWith(key: String, value: Boolean): Boolean {
            settings.edit().putBoolean(key, value).commit()
            return LauncherManager.canShowLauncher(activity).also { settings.edit().remove(key).commit() }
        }
        assertTrue(LauncherManager.canShowLauncher(activity))
        // A ChatActivity never gets the launcher.
        assertFalse(LauncherManager.canShowLauncher(Robolectric.buildActivity(ChatActivity::class.java).get()))
        // Each of these flags blocks the launcher when false.
        listOf("supported_version", "embed_allowed", "app_enabled", "chat_enabled").forEach { assertFalse(it, allowedWith(it, false)) }
        // These two flags block it when true.
        listOf("sdk_restricted", "chat_unavailable").forEach { assertFalse(it, allowedWith(it, true)) }
        // With hide_when_offline on, the launcher shows only while business_hours_open is true.
        settings.edit().putBoolean("hide_when_offline", true).commit()
        assertTrue(allowedWith("business_hours_open", true))
        assertFalse(allowedWith("business_hours_open", false))
        settings.edit().remove("hide_when_offline").commit()

        // Mapping MainActivity's canonical name to false under ModuleType.CHAT blocks the launcher
        // there, and clearing the map lifts the block.
        ZohoLiveChat.getApplicationManager().activityConfigurations[ModuleType.CHAT] = Hashtable(mapOf(MainActivity::class.java.canonicalName to false))
        assertFalse(LauncherManager.canShowLauncher(activity))
        ZohoLiveChat.getApplicationManager().activityConfigurations.clear()

        // WHEN_ACTIVE_CHAT needs a chat that counts as open, and saving one with status 1 is
        // enough.
        ZohoSalesIQ.Launcher.show(VisibilityMode.WHEN_ACTIVE_CHAT)
        assertFalse(LauncherManager.canShowLauncher(activity))
        LiveChatUtil.saveChat(SalesIQChat("chat-l3", "visitor-1", 1))
        assertTrue(LauncherManager.canShowLauncher(activity))

        // NEVER blocks the launcher unless the showLaucher flag is true.
        ZohoSalesIQ.Launcher.show(VisibilityMode.NEVER)
        assertFalse(LauncherManager.canShowLauncher(activity))
        assertTrue(allowedWith("showLaucher", true))

        // Marking the launcher dismissed blocks it.
        LiveChatGlobals.setLauncherDismissed(true)
        assertFalse(LauncherManager.canShowLauncher(activity))
    }

    @Test
    fun theKeyboardHidesADraggableLauncherOnlyWhenItCoversItAndAButtonNever() {
        val activity = open()
        // A 50 px keyboard leaves the draggable launcher attached, while 200 px removes it.
        keyboard(activity, 50)
        assertTrue(launcherOf(activity).isAttachedToWindow)
        keyboard(activity, 200)
        assertNull(ChatState.getLauncherView(activity))
        keyboard(activity, 0)

        // Under state 3 the launcher stays attached even with a 200 px keyboard.
        LauncherManager.setLauncherState(LauncherProperties(3))
        settle()
        keyboard(activity, 200)
        assertTrue(launcherOf(activity).isAttachedToWindow)
    }

    @Test
    fun goesAwayWithTheAppInTheBackground() {
        val activity = open()
        // Stopping the only activity removes the launcher, and starting and resuming it adds one
        // back.
        controllers[0].pause().stop()
        settle()
        assertNull(ChatState.getLauncherView(activity))
        controllers[0].start().resume()
        settle()
        assertTrue(launcherOf(activity).isAttachedToWindow)
    }

    @Test
    fun aReloadThatMayNotShowLeavesTheLauncherRemoved() {
        val activity = open()
        val launcher = launcherOf(activity)
        // With embed_allowed false, reloadLauncher removes the view and adds none, and the old
        // view leaves the window.
        ChatConfig.getPreferences().edit().putBoolean("embed_allowed", false).commit()
        LauncherManager.reloadLauncher(activity, false)
        settle()
        assertNull(ChatState.getLauncherView(activity))
        assertFalse(launcher.isAttachedToWindow)
    }

    @Test
    fun aDragLiftsTheLauncherShownAfterItWasRecreated() {
        val activity = open()
        val (x, y) = centreOf(activity)
        // After reloadLauncher recreates the view, a drag from the old centre still raises it.
        LauncherManager.reloadLauncher(activity, true)
        settle()
        drag(activity, x, y, x + 100, y - 100)
        assertTrue(launcherOf(activity).findViewById<View>(R.id.siq_parent_layout).elevation > 0)
    }

    private fun open(): MainActivity {
        // setup takes the activity through create, start and resume, so its launcher can be added.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += controller
        settle()
        return controller.get()
    }

    /**
     * Fails with a NullPointerException if the activity has no launcher at this point.
     */
    private fun launcherOf(activity: MainActivity): FrameLayout = ChatState.getLauncherView(activity)!!

    private fun badgeOf(activity: MainActivity): TextView = launcherOf(activity).findViewById(R.id.siq_launcher_badge)

    private fun imageOf(activity: MainActivity): ImageView = launcherOf(activity).findViewById(R.id.siq_launcher_image)

    /**
     * The cast succeeding means the launcher sits in its own window, with its position in the
     * WindowManager.LayoutParams x and y.
     */
    private fun paramsOf(activity: MainActivity) = launcherOf(activity).layoutParams as WindowManager.LayoutParams

    /** The launcher's centre on the screen, as a touch reports it. */
    private fun centreOf(activity: MainActivity): Pair<Float, Float> {
        val params = paramsOf(activity)
        val launcher = launcherOf(activity)
        // The y adds the status bar height to the window position. For example, params at (0,
        // 500), a 150 px square launcher and a 60 px bar give (75, 635).
        return Pair(params.x + launcher.measuredWidth / 2f, params.y + launcher.measuredHeight / 2f + ChatConfig.getStatusBarHeight())
    }

    private fun touch(activity: MainActivity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are equal and meta state is 0, and the event goes straight to
        // the launcher view rather than through the activity's window.
        launcherOf(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** Holds the launcher until the drag starts, then moves the finger there. */
    private fun drag(activity: MainActivity, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(activity, MotionEvent.ACTION_DOWN, fromX, fromY)
        // The finger stays down for 300 ms of looper time before moving, and the drag tests find
        // the view raised right after this move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        touch(activity, MotionEvent.ACTION_MOVE, toX, toY)
    }

    /** The soft keyboard covering that many pixels at the bottom: the window's visible frame shrinks by them. */
    private fun keyboard(activity: MainActivity, height: Int) {
        // Sets the default display's height to the decor view's height minus the keyboard, so 0
        // restores the full height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(activity.window.decorView.height - height)
        // A global layout makes the launcher's layout listeners see the changed height.
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        settle()
    }

    /**
     * Runs one second of main-looper time, enough for the posted and delayed launcher work these
     * tests wait on.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
