/*
 * Turns FragmentManager back stack events into calls on ArticleBaseFragment. Each change goes
 * through the static onChildStackChanged, which tells the hosting SalesIQActivity, if there is
 * one, via notifyActivity.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui.fragments;

import androidx.fragment.app.FragmentManager;

public final class ArticleBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final ArticleBaseFragment fragment;

    public ArticleBackStackListener(ArticleBaseFragment articleBaseFragment) {
        this.fragment = articleBaseFragment;
    }

    // Notifies the hosting fragment whenever its child back stack changes.
    @Override
    public final void onBackStackChanged() {
        ArticleBaseFragment.onChildStackChanged(this.fragment);
    }
}
