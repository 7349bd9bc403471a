/*
 * Each test drives one SDK job through its public entry point and then checks both sides: what the
 * local HTTP server recorded (its mails, formRequests, signedIn, triggers and visitorSessions
 * lists and maps) and what the SDK kept or called back. StandIn.configure runs before every test,
 * restarting the SDK's provider and pointing its preferences at that server. The server is created
 * once and shared by all tests, so its records build up across them; the checks therefore read the
 * last entry or compare with a count taken beforehand. Results that arrive later are waited for
 * with join() or StandIn.await, which runs Robolectric's main looper until a condition holds.
 */
package com.zoho.livechat.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.commons.InitConfig
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.jwt
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.api.ApiErrorParser
import com.zoho.livechat.android.api.ChatTranscriptEmailExport
import com.zoho.livechat.android.api.TranscriptEmailCallback
import com.zoho.livechat.android.api.VisitorFormFetcher
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.conversations.ui.utils.ChatWaitingTimerManager
import com.zoho.livechat.android.modules.jwt.data.JwtDataRepository
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtCallType
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken
import com.zoho.livechat.android.modules.jwt.domain.usecases.AuthenticateUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetJwtTokenUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.LogoutUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.SaveJwtTokenUseCase
import com.zoho.livechat.android.modules.messages.data.MessagesServiceProvider
import com.zoho.livechat.android.modules.messages.data.remote.services.MessagesService
import com.zoho.livechat.android.modules.notifications.data.NotificationPreferencesDataRepository
import com.zoho.livechat.android.modules.notifications.domain.usecases.UpdateNotificationPreferencesUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.domain.usecases.TriggerUtsUseCase
import com.zoho.livechat.android.modules.uts.ui.helpers.WaitingChatStore
import com.zoho.livechat.android.operation.InitChatCallback
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FormDataStore
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** One test per job of the chat SDK's server calls, sign-in and timers, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatServerJobsTest {

    /**
     * Uses the default visitor id "visitor-1"; tests that need their own visitor call configure
     * again with it.
     */
    @Before
    fun pointAtStandIn() = StandIn.configure()

    @Test
    fun parsesServerErrorBodies() {
        val body = """{"error":{"code":1003,"message":"Invalid e-mail address"}}"""
        assertEquals(1003, ApiErrorParser.getErrorCode(body))
        assertEquals("Invalid e-mail address", ApiErrorParser.getErrorMessage(body))
        // A body without an "error" object gives code -1.
        assertEquals(-1, ApiErrorParser.getErrorCode("{}"))
        // A code given as the string "7" and no "message" key still parse, and the message comes
        // back as "".
        assertEquals("", ApiErrorParser.getErrorMessage("""{"error":{"code":"7"}}"""))
    }

    @Test
    fun emailsTheTranscript() {
        val broadcasts = mutableListOf<Intent>()
        // The receiver is registered before the export starts so that the "receivelivechat"
        // broadcast cannot be missed. It is registered on the manager that configure just rebuilt.
        LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts += intent }
        }, IntentFilter("receivelivechat"))
        val callback = RecordingCallback()
        // start() then join() waits for the export to finish, so the server's record and the
        // callback events exist before the checks run.
        ChatTranscriptEmailExport("chat-2", "conv-2", arrayListOf("ann@example.com", "bo@example.org"), callback).apply { start(); join() }

        val mail = server.mails.last()
        assertEquals("conv-2", mail["conversation_id"])
        // The address list arrives as its toString form, with brackets and ", " between the
        // addresses. The server strips the brackets and checks each address it gets by splitting
        // on commas.
        assertEquals("[ann@example.com, bo@example.org]", mail["to_address"])
        // The server answers a valid mail with 204, which gives success and then complete, with no
        // error entry.
        assertEquals(listOf("success", "complete"), callback.events)
        // Local broadcasts are delivered on the main looper, so await has to idle it before the
        // intent shows up.
        await { broadcasts.isNotEmpty() }
        assertEquals("chat-2", broadcasts[0].getStringExtra("chid"))
        assertTrue(broadcasts[0].getBooleanExtra("sentmail", false))
    }

    @Test
    fun fetchesAndStoresTheVisitorForm() {
        server.setVisitorForm("acme", """{"type":"open","fields":[{"value":"","default_value_key":"no_such_string"},{"value":"Ann"}]}""")
        var calledOnMain = false
        VisitorFormFetcher("av-3", "ls-3").apply {
            // The callback records whether it ran on the main looper; await keeps idling that
            // looper until the callback has run there.
            setCallback { calledOnMain = Looper.myLooper() == Looper.getMainLooper() }
            startFetch()
            join()
        }
        await { calledOnMain }

        // These are the query parameters of the last form request. The avuid and lsid values come
        // from the fetcher's constructor, not from the preferences.
        assertEquals(mapOf("avuid" to "av-3", "lsid" to "ls-3", "clear_context" to "true"), server.formRequests.last())
        val form = FormDataStore.openForm!!
        assertSame(form, FormDataStore.savedForm)
        assertTrue(FormDataStore.isFormFetched)
        assertEquals(listOf("", "Ann"), form.fields.map { it.value })
    }

    @Test
    fun signsInAndOutWithTheToken() = runBlocking {
        val repository = JwtDataRepository.instance
        // The repository is a shared instance, so any token left by an earlier test is cleared
        // first.
        repository.clearJwtToken()
        // jwt makes a well-formed token whose claims are {"sub":"visitor-1"}; the server accepts
        // it and answers with those claims.
        val token = JwtToken(jwt("""{"sub":"visitor-1"}"""))

        val signIn = AuthenticateUseCase(repository).authenticate(token, JwtCallType.Initialisation) as ApiResult<*>
        assertEquals("visitor-1", (signIn.data as Map<*, *>)["sub"])
        // The server keys sign-ins by app id, here "app-1" as configure stored it.
        assertEquals(token.token, server.signedIn["app-1"])
        assertEquals(token, GetJwtTokenUseCase(repository).repository.jwtToken.data)
        assertEquals(true, repository.authState.data)

        assertTrue((LogoutUseCase(repository).logout() as ApiResult<*>).isSuccess)
        // Logout sends the same token, and the server removes the app's entry only when that token
        // matches the signed-in one.
        assertFalse(server.signedIn.containsKey("app-1"))
        assertFalse(repository.jwtToken.isSuccess)

        val renewed = JwtToken(jwt("""{"sub":"visitor-2"}"""))
        // Saving a renewed token needs no sign-in; the repository returns it as saved.
        assertTrue(SaveJwtTokenUseCase(repository).saveToken(renewed).isSuccess)
        assertEquals(renewed, repository.jwtToken.data)
    }

    @Test
    fun triggersTheVisitorsUtsCall() = runBlocking {
        // Triggers are counted per visitor id, so this test runs as visitor-5 and takes the
        // starting count from the shared server.
        StandIn.configure("visitor-5")
        val initiateTrigger = TriggerUtsUseCase(UTSRepository.getInstance(MobilistenInitProvider.application()))
        val before = server.triggers["visitor-5"] ?: 0

        assertTrue((initiateTrigger.execute("/home", null, false) as ApiResult<*>).isSuccess)
        initiateTrigger.execute("/home", "/cart", true)
        // After the first two calls the count has grown by only one, so just one of them reached
        // the trigger path. The third call, with different pages, adds one more.
        assertEquals(before + 1, server.triggers["visitor-5"])
        initiateTrigger.execute("/cart", "/home", false)
        assertEquals(before + 2, server.triggers["visitor-5"])
    }

    @Test
    fun updatesNotificationPreferences() = runBlocking {
        val repository = NotificationPreferencesDataRepository.instance
        // Turns off the sound preference while keeping notifications enabled.
        val result = UpdateNotificationPreferencesUseCase(repository).updatePreferences(mapOf("sound" to false), true) as ApiResult<*>

        assertTrue(result.isSuccess)
        // The repository keeps the very result object that the use case returned.
        assertSame(result, repository.lastResult)
        val settings = ChatConfig.getPreferences()
        assertTrue(settings.getBoolean(NotificationPreferencesDataRepository.NOTIFICATIONS_ENABLED, false))
        // The preference map is stored as its JSON text.
        assertEquals("""{"sound":false}""", settings.getString(NotificationPreferencesDataRepository.NOTIFICATION_PREFERENCES, null))
    }

    @Test
    fun keepsWaitingChatDetails() {
        val details = WaitingChatDetails("bot-7", "Helper", true)
        WaitingChatStore.saveWaitingChatDetails("ack-7", details)
        assertSame(details, WaitingChatStore.getWaitingChatDetails("ack-7"))
        // Saving details under an acknowledgement key does not make them the default, which stays
        // null.
        assertNull(WaitingChatStore.getDefaultWaitingChatDetails())
        WaitingChatStore.removeWaitingChatDetails("ack-7")
        assertNull(WaitingChatStore.getWaitingChatDetails("ack-7"))
    }

    @Test
    fun tellsTheWaitingCallerThatInitFinished() {
        var successes = 0
        val callback = InitChatCallback(object : InitListener {
            override fun onInitSuccess() { successes++ }
            // Any error callback fails the test with its message.
            override fun onInitError(errorCode: Int, errorMessage: String?) = throw AssertionError(errorMessage)
        }, InitConfig())
        // Building the callback alone does not report success; only invoke() does, and exactly
        // once.
        assertEquals(0, successes)
        callback.invoke()
        assertEquals(1, successes)
    }

    @Test
    fun endsTheWaitingSessionWhenTheWaitingTimeRunsOut() {
        // A waiting time of 30, in seconds as the idle steps below show, with the timer start set
        // to now.
        ChatConfig.getPreferences().edit().putLong("chat_waiting_time", 30).commit()
        val chat = SalesIQChat("chat-9", "conv-9", 1).apply { waitingTimerStartTime = System.currentTimeMillis() }
        LiveChatUtil.saveChat(chat)

        ChatWaitingTimerManager.startWaitingTimer(chat)
        // At 29 s the 30-second waiting time has not run out yet, so no session request may have
        // been sent for this chat's id "conv-9".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(server.visitorSessions.none { it["visitorid"] == "conv-9" })
        // Two more seconds bring the total to 31, past 30. The request then reaches the server
        // later, so await polls for it with waitingtimeover "true".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { server.visitorSessions.any { it["visitorid"] == "conv-9" && it["waitingtimeover"] == "true" } }
    }

    @Test
    fun handsOutTheMessagesService() {
        val service = MessagesServiceProvider.INSTANCE.messagesService
        // The service handed out is a java.lang.reflect.Proxy instance that implements
        // MessagesService.
        assertTrue(service is MessagesService && Proxy.isProxyClass(service.javaClass))
    }

    /**
     * Records the callbacks in the order they arrive. Errors keep their chat id, code and message
     * so that a failure shows up in the list comparison.
     */
    class RecordingCallback : TranscriptEmailCallback {
        val events = mutableListOf<String>()
        override fun onSuccess() { events += "success" }
        override fun onError(chatId: String?, code: Int, message: String?) { events += "error $chatId $code $message" }
        override fun onComplete() { events += "complete" }
    }
}
