package com.zoho.livechat.android.modules.messages.ui.helpers;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchUIUtil;

/**
 * clearView, onSelected and onDrawOver do nothing. onDraw moves the view by the drag offsets, and
 * overrides keep that behaviour by calling super.onDraw.
 */
public abstract class BaseItemTouchUiCallback implements ItemTouchUIUtil {
    @Override
    public void clearView(View view) {
    }

    @Override
    public void onSelected(View view) {
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // dX and dY are applied as absolute translations, not added to the current ones.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }
}
