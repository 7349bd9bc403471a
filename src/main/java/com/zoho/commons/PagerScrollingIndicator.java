/*
 * Draws its dots from the attached RecyclerView: the adapter's item count sets how many, and the
 * first visible position picks the dark one. A scroll listener redraws the view as the list moves.
 */
package com.zoho.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of dots under a paged list, one for each item, the item shown in full.
 */
public class PagerScrollingIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public PagerScrollingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The listener is added only on the first attach; later calls just change which list is
        // read.
        if (this.recyclerView == null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    invalidate();
                }
            });
        }
        this.recyclerView = recyclerView;
        invalidate();
    }

    /** The item shown, or 0. */
    public int getSelectedPosition() {
        LinearLayoutManager manager = recyclerView == null ? null : (LinearLayoutManager) recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition gives -1 when nothing is laid out, which is clamped to 0.
        // The cast needs a LinearLayoutManager.
        return manager == null ? 0 : Math.max(manager.findFirstVisibleItemPosition(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        float radius = getHeight() / 4f;
        // Each dot's radius is a quarter of the height, and dot centres are 4 radii apart. The row
        // spans (4*count-2) radii and is centred, so height 20 and width 100 with 3 dots give
        // centres at 30, 50 and 70.
        float start = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getSelectedPosition() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * 4 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
