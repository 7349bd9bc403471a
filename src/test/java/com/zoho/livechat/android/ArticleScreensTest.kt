/*
 * Opens article screens by intent and checks them against server, whose article map the tests edit
 * between steps. Each test builds the activity with an article id and waits with await until the
 * screen shows what the server holds. It then changes the server's copy and drives the lifecycle
 * or the back button to see the screen follow. The state shared across tests is the server's
 * articles, reset in articles(), along with the language preference and the default locale, which
 * restoreLocale() puts back after every test.
 */
package com.zoho.livechat.android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.ui.activities.SalesIQActivity
import com.zoho.livechat.android.ui.fragments.ArticleFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** The article screens, opened as the SDK opens an article: SalesIQActivity with the article's id, against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ArticleScreensTest {

    /**
     * Read when the test instance is built, before a test can change the default locale, so
     * restoreLocale can put it back.
     */
    private val locale = Locale.getDefault()

    @Before
    fun articles() {
        StandIn.configure()
        // Cleared so articles added or changed by an earlier test do not carry over; each test
        // starts from exactly these two.
        server.articles.clear()
        // The content carries markup, which the screen shows as plain text: "Open Settings".
        server.putArticle("a-1", "Reset your password", "Open <b>Settings</b>", true)
        server.putArticle("a-2", "Billing", "Invoices", true)
    }

    @After
    fun restoreLocale() {
        // commit rather than apply, so the removal is written before the next test reads the
        // preferences.
        ChatConfig.getPreferences().edit().remove("language").commit()
        Locale.setDefault(locale)
    }

    private fun intent(id: String) = Intent(RuntimeEnvironment.getApplication(), SalesIQActivity::class.java).putExtra("article_id", id)

    /**
     * setup() takes the activity through create, start, resume and visible, so the screen is
     * showing when this returns.
     */
    private fun open(id: String): ActivityController<SalesIQActivity> = Robolectric.buildActivity(SalesIQActivity::class.java, intent(id)).setup()

    /**
     * The article fragment on top of the base fragment's child stack. The !! throws while no
     * article fragment is there yet.
     */
    private val ActivityController<SalesIQActivity>.article get() = get().getArticleBaseFragment()!!.topArticleFragment!!

    private fun ActivityController<SalesIQActivity>.text(id: Int) = article.requireView().findViewById<TextView>(id)!!.text.toString()

    /**
     * Null while the action bar has no title, so await keeps polling instead of throwing.
     */
    private fun ActivityController<SalesIQActivity>.title() = get().supportActionBar!!.title?.toString()

    @Test
    fun opensAnArticleThenAnotherOnTopAndGoesBackThroughThem() {
        val screen = open("a-1")
        await { screen.title() == "Reset your password" }
        // A second intent to the same activity opens the next article on top of the first, rather
        // than starting a new activity. The child back stack then holds 2 entries.
        screen.newIntent(intent("a-2"))
        await { screen.title() == "Billing" }
        assertEquals(2, screen.get().getArticleBaseFragment()!!.childFragmentManager.backStackEntryCount)

        // The first back press returns to the first article, whose title comes back in both the
        // action bar and the article view. The second leaves nothing to show and finishes the
        // activity.
        screen.get().onBackPressed()
        await { screen.title() == "Reset your password" }
        assertEquals("Reset your password", screen.text(R.id.siq_article_title))
        screen.get().onBackPressed()
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun showsTheArticleTracksItsOpeningAndShowsItsUpdates() {
        val screen = open("a-1")
        await { screen.text(R.id.siq_article_title) == "Reset your password" }
        assertEquals("Open Settings", screen.text(R.id.siq_article_content))
        // Opening the article counts one view on the server. The stats line later reads "1 view",
        // singular for a count of one.
        await { server.articles["a-1"]!!.getJSONObject("stats").getInt("viewed") == 1 }

        // Only the server's copy changes. Pausing and resuming makes the screen show the new title
        // both in the article and in the action bar.
        server.articles["a-1"]!!.put("title", "Change your password")
        screen.pause().resume()
        await { screen.text(R.id.siq_article_title) == "Change your password" }
        assertEquals("1 view", screen.text(R.id.siq_article_stats))
        assertEquals("Change your password", screen.title())
    }

    @Test
    fun aDeletedOrDisabledArticleClosesItsScreen() {
        val deleted = open("a-1")
        await { deleted.title() == "Reset your password" }
        // An article missing on resume closes a screen that is already open. A disabled one closes
        // its screen on the first load and leaves the toast checked below.
        server.articles.remove("a-1")
        deleted.pause().resume()
        await { deleted.get().isFinishing }

        server.articles["a-2"]!!.put("enabled", false)
        val disabled = open("a-2")
        await { disabled.get().isFinishing }
        assertEquals("This article has been deleted or disabled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVoteSwapsTheIconsForTheCountsInTheSdksLocale() {
        // The language is set to German before opening, so counts use German grouping. The like
        // raises 1233 to 1234, shown as "1.234", while 7 has no separator.
        ChatConfig.getPreferences().edit().putString("language", "de").commit()
        server.articles["a-1"]!!.getJSONObject("stats").put("liked", 1233).put("disliked", 7)
        val screen = open("a-1")
        await { screen.text(R.id.siq_article_title) == "Reset your password" }
        val article: ArticleFragment = screen.article
        article.likeIcon.performClick()
        // Each poll moves the main looper clock 100 ms, letting the swap run until the counters
        // are fully shown. The icons end GONE, with the like icon's translation back at 0.
        await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            article.counterView.visibility == View.VISIBLE && article.counterView.alpha == 1f
        }
        assertEquals("1.234", article.likeCountText.text.toString())
        assertEquals("7", article.dislikeCountText.text.toString())
        assertEquals(View.GONE, article.likeIcon.visibility)
        assertEquals(View.GONE, article.dislikeIcon.visibility)
        assertEquals(0f, article.likeIcon.translationY)
        // The vote reaches the server as well as the screen.
        assertEquals(1234, server.articles["a-1"]!!.getJSONObject("stats").getInt("liked"))
    }
}
