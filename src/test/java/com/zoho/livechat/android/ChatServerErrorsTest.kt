/*
 * Runs the network jobs into their failure branches: transcript export, visitor form fetch, token
 * sign-in and sign-out, trigger requests and waiting-timer sessions, each against `server` and
 * ChatConfig preferences. Each test runs its job directly, joining threads or calling suspend
 * functions under runBlocking. It then checks the code, message or exception in the result, or
 * what `server` recorded. Setup only re-runs StandIn.configure, so the repository singletons keep
 * state between calls within a test.
 */
package com.zoho.livechat.android

import android.os.Looper
import chatserver.StandInChatServer
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.jwt
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.api.ChatTranscriptEmailExport
import com.zoho.livechat.android.api.VisitorFormFetcher
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.constants.ApiConstants
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.ui.utils.ChatWaitingTimerManager
import com.zoho.livechat.android.modules.jwt.data.JwtDataRepository
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtCallType
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken
import com.zoho.livechat.android.modules.jwt.domain.usecases.AuthenticateUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.LogoutUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.data.remote.UtsRemoteDataSource
import com.zoho.livechat.android.modules.uts.domain.usecases.TriggerUtsUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FormDataStore
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ConnectException
import java.net.ServerSocket
import java.time.Duration

/** The rules, branches and error paths that the chat server jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ChatServerErrorsTest {

    @Before
    fun pointAtStandIn() = StandIn.configure()

    @Test
    fun transcriptErrorReachesTheCallbackWithTheServersCode() {
        val callback = ChatServerJobsTest.RecordingCallback()
        // Joining ensures the export has finished and its callbacks have fired before the check.
        ChatTranscriptEmailExport("chat-2", "conv-2", arrayListOf("not-an-address"), callback).apply { start(); join() }
        // The error event carries the chat id, the server's INVALID_EMAIL code and its message,
        // and complete follows it.
        assertEquals(listOf("error chat-2 ${StandInChatServer.INVALID_EMAIL} Invalid e-mail address: not-an-address", "complete"), callback.events)
    }

    @Test
    fun visitorFormBranches() {
        // Sets the screen name, runs the fetcher until its callback fires, and returns whether a
        // form was fetched, resetting the flag so each call starts from false.
        fun fetch(screenName: String): Boolean {
            ChatConfig.getPreferences().edit().putString("screen_name", screenName).commit()
            var done = false
            VisitorFormFetcher("av-3", "ls-3").apply { setCallback { done = true }; startFetch(); join() }
            await { done }
            return FormDataStore.isFormFetched.also { FormDataStore.isFormFetched = false }
        }
        FormDataStore.isFormFetched = false
        // `server` has no form for this screen name, so nothing is fetched.
        assertFalse(fetch("no-form-here"))

        server.setVisitorForm("conversation-form", """{"type":"conversation","fields":[{"value":"a"},{"value":"question"}]}""")
        assertTrue(fetch("conversation-form"))
        // Of the two fields, the store keeps the one whose value is "question".
        assertEquals("question", FormDataStore.conversationFormField!!.value)

        server.setVisitorForm("empty-form", "{}")
        // With form_context_started set, the empty form reads as fetched and empty, and its
        // request carries no clear_context key.
        ChatConfig.getPreferences().edit().putBoolean("form_context_started", true).commit()
        assertTrue(fetch("empty-form") && FormDataStore.isFormEmpty)
        assertFalse(server.formRequests.last().containsKey("clear_context"))
    }

    @Test
    fun refusedTokensAndServerErrorsBecomeErrorResults() = runBlocking {
        val repository = JwtDataRepository.instance
        // Cleared so that a token from earlier cannot survive the failing authenticate.
        repository.clearJwtToken()
        val refused = AuthenticateUseCase(repository).authenticate(JwtToken("not.a-token"), JwtCallType.Renewal) as ApiResult<*>
        assertEquals(StandInChatServer.INVALID_TOKEN, refused.error.code)
        assertEquals("Malformed token", refused.error.message)
        assertFalse(repository.jwtToken.isSuccess || repository.authState.data == true)

        // `server` never signed this subject in, so logout gets NOT_SIGNED_IN.
        repository.saveToken(JwtToken(jwt("""{"sub":"never-signed-in"}""")))
        assertEquals(StandInChatServer.NOT_SIGNED_IN, (LogoutUseCase(repository).logout() as ApiResult<*>).error.code)

        StandIn.configure("")
        // The trigger request goes to a path `server` does not serve, and its not-found text
        // becomes the error message.
        val notServed = TriggerUtsUseCase(UTSRepository.getInstance(MobilistenInitProvider.application())).execute("/home", null, false) as ApiResult<*>
        assertEquals("Not found: POST /visitor/v2/acme/visitors//trigger", notServed.error.message)

        // use closes the socket, so nothing listens on the port it was given and connecting is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        ChatConfig.getPreferences().edit().putString(ApiConstants.SERVER_URL, "http://127.0.0.1:$closedPort").commit()
        // The failure comes back as the ConnectException itself, not as a server code.
        assertTrue(UtsRemoteDataSource().sendUtsRequest("acme", "visitor-1").exception is ConnectException)
    }

    @Test
    fun onlyChatsStillWaitingEndTheirSession() {
        ChatConfig.getPreferences().edit().putLong("chat_waiting_time", 30).commit()
        val now = System.currentTimeMillis()
        // answered and queued started 10 s ago, and waiting starts now. The second constructor
        // argument is what reaches `server` as visitorid.
        val answered = SalesIQChat("chat-a", "conv-a", 1).apply { waitingTimerStartTime = now - 10_000 }
        val queued = SalesIQChat("chat-q", "conv-q", 5).apply { waitingTimerStartTime = now - 10_000; setShowQueue(true) }
        val waiting = SalesIQChat("chat-w", "conv-w", 5).apply { waitingTimerStartTime = now }
        listOf(answered, queued, waiting).forEach { LiveChatUtil.saveChat(it); ChatWaitingTimerManager.startWaitingTimer(it) }
        // Runs what starting the timers posted, before answered moves to status 2.
        shadowOf(Looper.getMainLooper()).idle()
        answered.status = 2

        // 31 s passes the 30 s wait for all three, yet only the waiting chat sends its session
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        await { server.visitorSessions.any { it["visitorid"] == "conv-w" } }
        assertTrue(server.visitorSessions.none { it["visitorid"] == "conv-a" || it["visitorid"] == "conv-q" })
    }
}
