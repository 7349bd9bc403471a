/*
 * Builds and shows a modal alert dialog that lists text entries in a scrolling list, with two
 * action buttons that both report to one click listener passed in by the caller. The constructor
 * creates the dialog and registers this object as its show listener. setupContent then sets the
 * title and builds the list view from the given items, and show() attaches that view and sizes the
 * window, so setupContent has to run before show(). Once the dialog appears, onShow styles both
 * buttons, and the inner adapter shows each item in a plain text row.
 */
package com.zoho.livechat.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.AttrRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.CustomTypefaceSpan;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.util.ArrayList;

public class RequestLogDialog implements DialogInterface.OnShowListener {

    public Context context;
    /**
     * Starts as an empty list so the adapter reports zero rows if nothing has been supplied yet.
     */
    public ArrayList items = new ArrayList();
    public AlertDialog dialog;
    public RecyclerView recyclerView;
    public RelativeLayout container;

    public RequestLogDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        this.context = context;
        // Both buttons share one listener, so that listener tells them apart by the button
        // constant it receives.
        dialog = DialogUtils.createBuilder(context)
                .setPositiveButton(MobilistenInitProvider.getAppContext().getString(StringRes.livechat_requestlog_positive_button), onClickListener)
                .setNegativeButton(MobilistenInitProvider.getAppContext().getString(StringRes.livechat_requestlog_negative_button), onClickListener).create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(context, DrawableIds.siq_mobilisten_alert_dialog_background_with_rounded_corners));
        dialog.setOnShowListener(this);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and every element must be a CharSequence
     * because bindItem casts each one. The adapter is created here, so calling this again replaces
     * the whole view tree.
     */
    public void setupContent(ArrayList items) {
        this.items = items;
        Typeface typeface = ChatConfig.getRegularTypeface();
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        SpannableString title = new SpannableString(context.getString(StringRes.livechat_requestlog_title));
        // The span covers the whole title, from 0 to its length, so every character uses the
        // regular typeface.
        title.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitle(title);

        container = new RelativeLayout(context);
        recyclerView = new RecyclerView(context);
        // The list's size does not depend on its content here, so RecyclerView can skip relayout
        // of itself when rows change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        LogAdapter logAdapter = new LogAdapter();
        recyclerView.setAdapter(logAdapter);
        container.addView(recyclerView);
        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
        recyclerView.setPadding(ChatConfig.dpToPx(24f), ChatConfig.dpToPx(16f), ChatConfig.dpToPx(24f), ChatConfig.dpToPx(24f));

        // The container gets frame-style params that fill its parent, while the list inside it
        // uses relative-layout params.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayoutParams);
    }

    public void show() {
        dialog.setView(container);
        dialog.show();
        // The size is set after show(), once the window's content exists. Width is the display
        // width minus 60dp; height is the display height divided by 1.5, so a 1920px-tall display
        // gives 1280px.
        dialog.getWindow().setLayout(ChatConfig.getDisplayWidth() - ChatConfig.dpToPx(60f), (int) (ChatConfig.getDisplayHeight() / 1.5));
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ThemeUtils.getAccentColor(context));
        positiveButton.setTypeface(ChatConfig.getMediumTypeface());
        positiveButton.setAllCaps(false);
        // The ripple colour is black with alpha 30 out of 255, a light press highlight drawn over
        // the themed positive-button background.
        ViewExtensions.setRippleBackground(positiveButton, ThemeUtils.getAttrColor(dialog.getContext(), AttrRes.siq_dialog_positive_button_background_color), DialogUtils.getCornerRadii(), null, true, ColorUtils.setAlphaComponent(ResourcesCompat.getColor(context.getResources(), android.R.color.black, context.getTheme()), 30));
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ThemeUtils.getAccentColor(context));
        ViewExtensions.setRippleBackground(negativeButton, ThemeUtils.getAttrColor(dialog.getContext(), AttrRes.siq_dialog_negative_button_background_color), DialogUtils.getCornerRadii(), null, true, ColorUtils.setAlphaComponent(ResourcesCompat.getColor(context.getResources(), android.R.color.black, context.getTheme()), 30));
        negativeButton.setTypeface(ChatConfig.getMediumTypeface());
        negativeButton.setAllCaps(false);
    }

    public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // This fixed colour is replaced on every bind by the theme's secondary text colour.
            textView.setTextColor(Color.parseColor("#99000000"));
            textView.setTypeface(ChatConfig.getRegularTypeface());
            return new LogViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(LogViewHolder holder, int position) {
            // The colour is set again on each bind, so a recycled row always picks up the theme's
            // secondary text colour.
            holder.textView.setTextColor(ThemeUtils.getAttrColor(context, android.R.attr.textColorSecondary));
            holder.textView.setText((CharSequence) items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class LogViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public LogViewHolder(View view) {
                super(view);
                textView = (TextView) view;
                textView.setTypeface(ChatConfig.getRegularTypeface());
            }
        }
    }



}
