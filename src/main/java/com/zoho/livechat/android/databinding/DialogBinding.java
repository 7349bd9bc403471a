/*
 * Inflates the dialog layout and looks up its title, message and two button views once, so callers
 * reach them as fields.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

/**
 * The views of the dialog layout, as view binding makes them.
 */
public final class DialogBinding {

    public final ConstraintLayout root;
    public final MobilistenTextView title;
    public final MobilistenTextView message;
    public final MobilistenTextView positiveButton;
    public final MobilistenTextView negativeButton;

    private DialogBinding(View root) {
        // The layout's root must be a ConstraintLayout; any other type throws ClassCastException
        // here.
        this.root = (ConstraintLayout) root;
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        positiveButton = root.findViewById(R.id.positive_button);
        // findViewById gives null for an id absent from the layout, leaving that field null.
        negativeButton = root.findViewById(R.id.negative_button);
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static DialogBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's layout_ attributes are not applied until the caller
        // adds it to a container.
        return new DialogBinding(inflater.inflate(R.layout.dialog, null, false));
    }
}
