/*
 * Wraps an already inflated message operation row and looks up its icon and title views once.
 */
package com.zoho.livechat.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.livechat.android.R;

/**
 * The views of the item_message_operation layout, as view binding makes them.
 */
public final class ItemMessageOperationBinding {

    public final View root;
    public final ImageView icon;
    public final TextView title;

    private ItemMessageOperationBinding(View root) {
        this.root = root;
        icon = root.findViewById(R.id.icon);
        // findViewById gives null for an id absent from the view, leaving that field null.
        title = root.findViewById(R.id.title);
    }

    public View getRoot() {
        return root;
    }

    public static ItemMessageOperationBinding bind(View root) {
        return new ItemMessageOperationBinding(root);
    }
}
