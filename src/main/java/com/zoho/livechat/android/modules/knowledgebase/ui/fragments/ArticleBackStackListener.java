package com.zoho.livechat.android.modules.knowledgebase.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.G;
import androidx.fragment.app.H;

public final class ArticleBackStackListener implements G.n {
    public final ArticleBaseFragment fragment;

    public ArticleBackStackListener(ArticleBaseFragment articleBaseFragment) {
        this.fragment = articleBaseFragment;
    }

    /**
     * Callbacks a to d pass straight to H with this listener; only e() adds behaviour here.
     */
    @Override // androidx.fragment.app.G.n
    public void a(androidx.activity.b backEvent) {
        H.c(this, backEvent);
    }

    @Override // androidx.fragment.app.G.n
    public void b(Fragment fragment, boolean pop) {
        H.b(this, fragment, pop);
    }

    @Override // androidx.fragment.app.G.n
    public void c(Fragment fragment, boolean pop) {
        H.d(this, fragment, pop);
    }

    @Override // androidx.fragment.app.G.n
    public void d() {
        H.a(this);
    }

    // Notifies the hosting fragment whenever its child back stack changes.
    @Override // androidx.fragment.app.G.n
    public final void e() {
        ArticleBaseFragment.onChildStackChanged(this.fragment);
    }
}
