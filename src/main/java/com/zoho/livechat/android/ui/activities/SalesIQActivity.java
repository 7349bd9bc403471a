/*
 * Routes everything to an ArticleBaseFragment placed in its container: the starting extras, later
 * intents, back presses, the up button and menu items. Later articles become ArticleFragments in
 * that fragment's child container, which walks them back.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.modules.knowledgebase.ui.fragments.ArticleBaseFragment;
import com.zoho.livechat.android.ui.fragments.ArticleFragment;

/**
 * The SDK's screen for its articles: started with an article's id (extra ARTICLE_ID), it shows the
 * article; an article opened while it shows goes on top of it, and back returns through them.
 */
public class SalesIQActivity extends AppCompatActivity {

    /**
     * ChatCardArticlesViewHolder puts the article id under this same literal key.
     */
    public static final String ARTICLE_ID = "article_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.siq_activity_salesiq);
        setSupportActionBar(findViewById(IdRes.siq_salesiq_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs only on first creation, because after recreation the restored fragment is
        // already in the container.
        if (savedInstanceState == null) {
            ArticleBaseFragment articleBaseFragment = new ArticleBaseFragment();
            articleBaseFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(IdRes.siq_salesiq_container, articleBaseFragment).commitNow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no base fragment in the container the new intent is ignored.
        ArticleBaseFragment articleBaseFragment = getArticleBaseFragment();
        if (articleBaseFragment != null) {
            ArticleFragment articleFragment = new ArticleFragment();
            articleFragment.setArguments(intent.getExtras());
            // The tag is the fragment's class name, and addToBackStack(null) makes each opened
            // article one back step.
            articleBaseFragment.getChildFragmentManager().beginTransaction()
                    .replace(IdRes.siq_article_base_frame, articleFragment, ArticleFragment.class.getName()).addToBackStack(null).commit();
        }
    }

    public ArticleBaseFragment getArticleBaseFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.siq_salesiq_container);
        return fragment instanceof ArticleBaseFragment ? (ArticleBaseFragment) fragment : null;
    }

    /** The article screens changed: the bar shows the top article's title. */
    public void onArticleBackStackChanged() {
        ArticleBaseFragment articleBaseFragment = getArticleBaseFragment();
        if (articleBaseFragment != null) {
            getSupportActionBar().setTitle(articleBaseFragment.getArticleTitle());
        }
    }

    @Override
    public void onBackPressed() {
        ArticleBaseFragment articleBaseFragment = getArticleBaseFragment();
        // The base fragment is asked first. The default back handling runs only when that fragment
        // is missing or returns false.
        if (articleBaseFragment == null || !articleBaseFragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it pops articles exactly as back does,
            // and the item is reported as handled.
            onBackPressed();
            return true;
        }
        ArticleBaseFragment articleBaseFragment = getArticleBaseFragment();
        // Other items go to the base fragment first, and to the default handling only if it does
        // not take them.
        return (articleBaseFragment != null && articleBaseFragment.handleOptionsItem(item)) || super.onOptionsItemSelected(item);
    }
}
