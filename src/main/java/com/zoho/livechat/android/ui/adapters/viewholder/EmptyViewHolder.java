/*
 * Wraps a row view with no data or behaviour; it only passes the view to RecyclerView.ViewHolder.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(@NonNull View emptyView) {
        super(emptyView);
    }
}
