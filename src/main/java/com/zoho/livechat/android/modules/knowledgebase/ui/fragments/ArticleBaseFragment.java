/*
 * Hosts a stack of child ArticleFragments and answers questions about the topmost one for the
 * surrounding activity. On a fresh view creation with no saved state, it pushes an ArticleFragment
 * that carries this fragment's own arguments onto the child back stack. From then on, child stack
 * changes flow through ArticleBackStackListener to notifyActivity and on to SalesIQActivity. Back
 * presses pop the child stack but never its root entry. Menu actions, the title and the visibility
 * checks go to the last ArticleFragment in the child list, with fallbacks when there is none.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import com.zoho.livechat.android.ui.fragments.ArticleFragment;
import com.zoho.livechat.android.ui.fragments.BaseFragment;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.SalesIQExtensionsKt;

import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;

public final class ArticleBaseFragment extends BaseFragment {
    /**
     * A single listener instance, so the object added in onViewCreated is the same one removed in
     * onDestroyView.
     */
    private final ArticleBackStackListener backStackListener = new ArticleBackStackListener(this);

    /**
     * Static entry point used by ArticleBackStackListener; it only forwards to notifyActivity.
     */
    public static void onChildStackChanged(ArticleBaseFragment articleBaseFragment) {
        notifyActivity(articleBaseFragment);
    }

    @Override // com.zoho.livechat.android.ui.fragments.BaseFragment
    public boolean consumeBackPress() {
        // Returns false without popping unless the back stack holds more than 1 entry.
        boolean popped = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            // The immediate pop runs synchronously, so the count read next already reflects it.
            // With 2 entries the pop leaves 1 and the top fragment is resumed; with 3 it leaves 2
            // and no resume happens.
            popped = getChildFragmentManager().popBackStackImmediate();
            // When exactly 1 entry is left after the pop, the remaining top ArticleFragment has
            // onResume() called on it directly.
            if (getChildFragmentManager().getBackStackEntryCount() == 1) {
                ArticleFragment topArticleFragment = getTopArticleFragment();
                if (topArticleFragment != null) {
                    topArticleFragment.onResume();
                }
            }
        }
        return popped;
    }

    /**
     * Does nothing when the fragment is detached, so that getActivity() is null, or when the host
     * is any activity other than SalesIQActivity.
     */
    public static final void notifyActivity(ArticleBaseFragment articleBaseFragment) {
        FragmentActivity activity = articleBaseFragment.getActivity();
        SalesIQActivity salesIQActivity = activity instanceof SalesIQActivity ? (SalesIQActivity) activity : null;
        if (salesIQActivity != null) {
            salesIQActivity.onArticleBackStackChanged();
        }
    }

    @Override // com.zoho.livechat.android.ui.fragments.BaseFragment
    public boolean handleOptionsItem(MenuItem menuItem) {
        // Delegates to the topmost ArticleFragment, and falls back to BaseFragment's handling only
        // when the child list holds no ArticleFragment.
        ArticleFragment topArticleFragment = getTopArticleFragment();
        return topArticleFragment != null ? topArticleFragment.handleOptionsItem(menuItem) : super.handleOptionsItem(menuItem);
    }

    @Override // com.zoho.livechat.android.ui.fragments.BaseFragment
    public boolean handleContextItem(MenuItem menuItem) {
        // Same delegation as handleOptionsItem, applied to context menu items.
        ArticleFragment topArticleFragment = getTopArticleFragment();
        return topArticleFragment != null ? topArticleFragment.handleContextItem(menuItem) : super.handleContextItem(menuItem);
    }

    public final boolean isArticleVisible() {
        Boolean articleVisible;
        // When there is no ArticleFragment child, null rather than a value is passed on to isTrue.
        ArticleFragment topArticleFragment = getTopArticleFragment();
        if (topArticleFragment != null) {
            articleVisible = Boolean.valueOf(topArticleFragment.isArticleVisible());
        } else {
            articleVisible = null;
        }
        return SalesIQExtensionsKt.isTrue(articleVisible);
    }

    /**
     * Returns null when there is no child fragment, and false when it yields anything other than an
     * open ArticleFragment.
     */
    public final Boolean isTopArticleOpen() {
        // Looks only at the very last child, unlike getTopArticleFragment, which skips past
        // children that are not articles.
        Fragment fragment = CollectionsKt.lastOrNull(getChildFragmentManager().getFragments());
        if (fragment != null) {
            return Boolean.valueOf(fragment instanceof ArticleFragment && ((ArticleFragment) fragment).isArticleOpen());
        }
        return null;
    }

    public final String getArticleTitle() {
        String title;
        ArticleFragment topArticleFragment = getTopArticleFragment();
        // Uses the fragment's own title when it has one. It falls back to
        // LiveChatUtil.getCustomArticleTitle() when there is no ArticleFragment or its title is
        // null.
        return (topArticleFragment == null || (title = topArticleFragment.getArticleTitle()) == null) ? LiveChatUtil.getCustomArticleTitle() : title;
    }

    public final ArticleFragment getTopArticleFragment() {
        Fragment fragment;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Walks the child list from the end, so the most recently added ArticleFragment wins. For
        // example, children [ArticleFragment A, other X] give A, and a list with no
        // ArticleFragment gives null.
        ListIterator<Fragment> listIterator = fragments.listIterator(fragments.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                fragment = null;
                break;
            }
            fragment = listIterator.previous();
            if (fragment instanceof ArticleFragment) {
                break;
            }
        }
        if (fragment instanceof ArticleFragment) {
            return (ArticleFragment) fragment;
        }
        return null;
    }

    public final Fragment getTopFragment() {
        // Any throwable from the child fragment manager is swallowed and reported as null,
        // including the one thrown when the fragment is not attached.
        try {
            return CollectionsKt.lastOrNull(getChildFragmentManager().getFragments());
        } catch (Throwable throwable) {
            return null;
        }
    }

    public final boolean hasActiveArticle() {
        Fragment fragment;
        Boolean activeArticle;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Uses the same backward search as getTopArticleFragment, then asks the fragment it finds;
        // the result is false when none is found.
        ListIterator<Fragment> listIterator = fragments.listIterator(fragments.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                fragment = null;
                break;
            }
            Fragment previous = listIterator.previous();
            if (previous instanceof ArticleFragment) {
                fragment = previous;
                break;
            }
        }
        ArticleFragment articleFragment = fragment instanceof ArticleFragment ? (ArticleFragment) fragment : null;
        if (articleFragment != null) {
            activeArticle = Boolean.valueOf(articleFragment.hasActiveArticle());
        } else {
            activeArticle = null;
        }
        return SalesIQExtensionsKt.isTrue(activeArticle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot set to false, so the container supplies only layout params
        // and the fragment manager attaches the view itself.
        return layoutInflater.inflate(LayoutIds.siq_fragment_article_base, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs only on a fresh creation. After a restore, the child manager recreates the
        // ArticleFragment it already held, so adding one here would stack a duplicate.
        if (SalesIQExtensionsKt.isNull(bundle)) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            int frameId = IdRes.siq_article_base_frame;
            ArticleFragment articleFragment = new ArticleFragment();
            // The child receives this fragment's arguments without change.
            articleFragment.setArguments(getArguments());
            // Added to the back stack, so the root entry counts as 1 and consumeBackPress never
            // pops it. The tag is the ArticleFragment class name.
            transaction.replace(frameId, articleFragment, ArticleFragment.class.getName()).addToBackStack(null).commit();
        }
        // Registered on every view creation, restores included, so child stack changes always
        // reach notifyActivity; removed with the view, so one listener is registered at a time.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }
}
