/*
 * Raises a dragged RecyclerView row above every sibling while it is active, and restores it once
 * it is released. The first time onDraw sees the row active, it stores the row's previous
 * elevation in a view tag. clearView reads that tag back, clears it and resets the translation.
 * The tag makes the lift happen once per drag, and clearing it lets the next drag capture the
 * elevation afresh.
 */
package com.zoho.livechat.android.modules.messages.ui.helpers;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DragElevationCallback extends BaseItemTouchUiCallback {
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Lift the active item above its siblings once, remembering its original elevation.
        if (isCurrentlyActive && view.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
            float previousElevation = ViewCompat.getElevation(view);
            // Places the row one unit above the highest sibling; for example, siblings at 2 and 6
            // put the dragged row at 7.
            ViewCompat.setElevation(view, findMaxChildElevation(recyclerView, view) + 1.0f);
            view.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, previousElevation);
        }
        // The superclass applies the dX and dY translation, so the row follows the finger.
        super.onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Once let go, the row goes back to its place and its own elevation.
     */
    @Override
    public void clearView(View view) {
        Object previousElevation = view.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
        if (previousElevation instanceof Float) {
            // Only a Float tag is restored, so a row that was never lifted keeps its current
            // elevation.
            ViewCompat.setElevation(view, (Float) previousElevation);
        }
        view.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, null);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /**
     * Returns the highest elevation among the RecyclerView's children other than the dragged view.
     * The result is 0 when there are no other children, and negative elevations never bring it
     * below 0.
     */
    public final float findMaxChildElevation(RecyclerView recyclerView, View view) {
        float maxElevation = 0.0f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != view) {
                float elevation = ViewCompat.getElevation(child);
                if (elevation > maxElevation) {
                    maxElevation = elevation;
                }
            }
        }
        return maxElevation;
    }
}
