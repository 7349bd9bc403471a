package com.zoho.livechat.android.modules.messages.ui.helpers;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.a0;
import androidx.recyclerview.widget.RecyclerView;

public class DragElevationCallback extends BaseItemTouchUiCallback {
    @Override // com.zoho.livechat.android.modules.messages.ui.helpers.BaseItemTouchUiCallback
    public void c(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Lift the active item above its siblings once, remembering its original elevation.
        if (isCurrentlyActive && view.getTag(androidx.recyclerview.c.item_touch_helper_previous_elevation) == null) {
            float previousElevation = a0.x(view);
            // Sets the elevation to one above the highest sibling, e.g. siblings at 2 and 4 give
            // 5, so the dragged row draws over them.
            a0.B0(view, findMaxChildElevation(recyclerView, view) + 1.0f);
            // The non-null tag skips this block on later frames of the same drag.
            view.setTag(androidx.recyclerview.c.item_touch_helper_previous_elevation, Float.valueOf(previousElevation));
        }
        super.c(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Ignores the given view itself; returns 0 when there are no other children.
     */
    public final float findMaxChildElevation(RecyclerView recyclerView, View view) {
        float f = 0.0f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != view) {
                float x = a0.x(childAt);
                if (x > f) {
                    f = x;
                }
            }
        }
        return f;
    }
}
