/*
 * Shows the article its arguments name, as ArticleViewModel holds it. onViewCreated binds the
 * views and starts two coroutines in the view's lifecycle scope. These feed the fragment the
 * article and its sync states, and stop when the view is destroyed. Each onResume syncs again. A
 * vote goes through the view model's rate, and only a result starts the icon animations.
 */
package com.zoho.livechat.android.ui.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.modules.knowledgebase.ui.viewmodels.ArticleViewModel
import com.zoho.livechat.android.ui.activities.SalesIQActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isArticleOpen
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.NumberFormat

/**
 * One article screen: the article of its arguments' "article_id", synced from the server each time
 * the screen resumes, and the visitor's helpful / not helpful vote with its counts.
 */
class ArticleFragment : BaseFragment() {

    val articleViewModel: ArticleViewModel by viewModels()
    /**
     * Read from the arguments on each access; null without them, and passed on as it is to sync
     * and rate.
     */
    val articleId: String? get() = arguments?.getString(SalesIQActivity.ARTICLE_ID)
    /**
     * Null until the view model holds an article; the visibility, title and enabled queries below
     * depend on it.
     */
    val resource: SalesIQResource.Data? get() = articleViewModel.current
    val salesIQActivity: SalesIQActivity? get() = activity as? SalesIQActivity
    var syncJob: Job? = null
    val numberFormat: NumberFormat by lazy(NumberFormatFactory)

    /**
     * Set in onViewCreated, and any use before then throws UninitializedPropertyAccessException.
     * They are not private, so objects handed this fragment can reach them.
     */
    lateinit var likeIcon: ImageView
    lateinit var dislikeIcon: ImageView
    lateinit var counterView: View
    lateinit var likeCountText: TextView
    lateinit var dislikeCountText: TextView
    private lateinit var titleView: TextView
    private lateinit var statsView: TextView
    private lateinit var contentView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Runs only on a first creation: a fragment restored after recreation has a saved state
        // and does not invoke the tracker again.
        if (savedInstanceState == null && arguments != null) {
            ArticleOpenedTracker(arguments, this).invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.siq_fragment_article, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(IdRes.siq_article_title)!!
        statsView = view.findViewById(IdRes.siq_article_stats)!!
        contentView = view.findViewById(IdRes.siq_article_content)!!
        likeIcon = view.findViewById(IdRes.siq_article_like)!!
        dislikeIcon = view.findViewById(IdRes.siq_article_dislike)!!
        counterView = view.findViewById(IdRes.siq_article_counter)!!
        likeCountText = view.findViewById(IdRes.siq_article_like_count)!!
        dislikeCountText = view.findViewById(IdRes.siq_article_dislike_count)!!
        likeIcon.setOnClickListener { rate(true) }
        dislikeIcon.setOnClickListener { rate(false) }
        // These are separate coroutines because each collection suspends until it is cancelled; in
        // one coroutine the second would never start.
        viewLifecycleOwner.lifecycleScope.launch { ArticleResourceCollector.collect(this@ArticleFragment) }
        viewLifecycleOwner.lifecycleScope.launch { articleViewModel.syncStates().collect(ArticleSyncStateCollector(this@ArticleFragment)) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen refreshes the article. Each call
        // replaces syncJob without cancelling the job it held.
        syncJob = viewLifecycleOwner.lifecycleScope.launch { articleViewModel.sync(articleId) }
    }

    /**
     * With null data the title and content show empty and both counts show 0.
     */
    fun showResource(data: SalesIQResource.Data?) {
        titleView.text = LiveChatUtil.unescapeHtml(data?.title)
        contentView.text = Html.fromHtml(data?.content.orEmpty(), Html.FROM_HTML_MODE_LEGACY)
        likeCountText.text = numberFormat.format(data?.stats?.liked ?: 0)
        dislikeCountText.text = numberFormat.format(data?.stats?.disliked ?: 0)
    }

    /** The article's views, and its title in the activity's bar. */
    fun refreshArticle() {
        // 5 views picks the many-views text with 5, and 1 picks the single-view text. 0, a
        // negative count or missing stats pick the no-views text.
        val viewed = resource?.stats?.viewed ?: 0
        statsView.text = when {
            viewed > 1 -> getString(StringRes.articles_views_many, viewed)
            viewed == 1 -> getString(StringRes.articles_views_one, viewed)
            else -> getString(StringRes.mobilisten_article_no_views)
        }
        salesIQActivity?.onArticleBackStackChanged()
    }

    fun isArticleVisible(): Boolean = isVisible && resource != null

    fun isArticleOpen(): Boolean = arguments?.isArticleOpen() == true

    fun getArticleTitle(): String? = resource?.title

    /**
     * False while nothing is loaded or while enabled is unset.
     */
    fun hasActiveArticle(): Boolean = resource?.enabled == true

    override fun consumeBackPress(): Boolean = false

    /** The vote: the tapped icon jumps, the other goes, then the counts show in place of the icons. */
    private fun rate(liked: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A null result ends the coroutine here, so the icons stay as they were.
            val rated = articleViewModel.rate(articleId, liked) ?: return@launch
            val tapped = if (liked) likeIcon else dislikeIcon
            // The tapped side's new count comes from the returned stats, and is 0 when they lack
            // it.
            val count = if (liked) rated.stats?.liked else rated.stats?.disliked
            // Lifts the tapped icon 12dp over 150 ms. Both listeners sit on this one animator, so
            // they follow its run.
            ObjectAnimator.ofFloat(tapped, "translationY", -ChatConfig.dpToPx(12f).toFloat()).apply {
                duration = 150
                addListener(HideAndBounceListener(if (liked) dislikeIcon else likeIcon, tapped))
                addListener(CounterAnimationListener(liked, this@ArticleFragment, count ?: 0))
                start()
            }
        }
    }
}
