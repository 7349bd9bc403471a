package com.zoho.livechat.android.modules.messages.ui.helpers;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i;

/**
 * a and b do nothing. c moves the view by the drag offsets, and overrides keep that behaviour by
 * calling super.c.
 */
public abstract class BaseItemTouchUiCallback implements i {
    @Override // androidx.recyclerview.widget.i
    public void a(View view) {
    }

    @Override // androidx.recyclerview.widget.i
    public void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override // androidx.recyclerview.widget.i
    public void c(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // dX and dY are applied as absolute translations, not added to the current ones.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }
}
