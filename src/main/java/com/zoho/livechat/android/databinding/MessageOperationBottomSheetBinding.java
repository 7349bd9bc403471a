/*
 * Wraps an already inflated bottom sheet view and looks up its container and RecyclerView once, so
 * callers reach them as fields.
 */
package com.zoho.livechat.android.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

/**
 * The views of the message_operation_bottom_sheet layout, as view binding makes them.
 */
public final class MessageOperationBottomSheetBinding {

    public final View root;
    public final View sheetContainer;
    public final RecyclerView recyclerView;

    private MessageOperationBottomSheetBinding(View root) {
        this.root = root;
        sheetContainer = root.findViewById(R.id.sheet_container);
        // Either field is null when its id is absent from the view, since findViewById returns
        // null then.
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static MessageOperationBottomSheetBinding bind(View root) {
        return new MessageOperationBottomSheetBinding(root);
    }
}
