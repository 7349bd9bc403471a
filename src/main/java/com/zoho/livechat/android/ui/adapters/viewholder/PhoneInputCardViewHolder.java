/*
 * Renders a chat card that collects a phone number. It shows the message text and an optional card
 * image, and adds a country-code picker, number field and send button only on the last message of
 * a chat in status 2, 6 or 5 that has an input card. The draft lives in the MessageRenderer's
 * input-values table under "value" and "ccode". Bind, typing, country selection and submit all
 * read or replace that table. Submit checks code plus number against a phone pattern, hands "code
 * number" to the CardSubmitListener and clears the draft.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.Country;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.CountryUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneInputCardViewHolder extends BaseChatViewHolder implements TextWatcher {
    public ImageView cardImage;
    public TextView errorView;
    /**
     * Receives the submitted number, as both message text and value, when the send button passes
     * validation.
     */
    public CardSubmitListener listener;
    public EditText phoneEditText;
    public LinearLayout phoneParent;
    public TextView timeText;
    public TextView ccodeText;
    public LinearLayout ccodeParent;
    public ImageView ccodeDropdown;
    public RelativeLayout sendButton;
    /**
     * Owner of the shared draft table: bind reads and seeds it, onTextChanged and country
     * selection rewrite it, and a successful submit sets it to null.
     */
    public MessageRenderer cardHelper;
    public CardActionListener actionListener;

    /**
     * Looks up every child view once and applies the regular typeface; the number field starts
     * with a 4dp rounded background in the card button colour, which bind replaces with a 3dp one
     * when input is shown.
     */
    public PhoneInputCardViewHolder(View cardView, ConstraintLayout parentLayout, CardSubmitListener listener, MessageRenderer cardHelper, CardActionListener actionListener) {
        super(cardView);
        super.setMessageParent(parentLayout);
        this.listener = listener;
        this.cardHelper = cardHelper;
        this.actionListener = actionListener;

        cardImage = cardView.findViewById(IdRes.siq_chat_card_image);

        ccodeParent = cardView.findViewById(IdRes.siq_chat_card_input_ccode);
        ccodeText = cardView.findViewById(IdRes.siq_chat_card_input_ccode_text);

        ccodeText.setTypeface(ChatConfig.getRegularTypeface());

        ccodeDropdown = cardView.findViewById(IdRes.siq_chat_card_input_ccode_dropdown);

        phoneEditText = cardView.findViewById(IdRes.siq_chat_card_input_phone_edittext);
        phoneEditText.setBackground(ViewUtils.createRoundedDrawable(
                0,
                ThemeUtils.getAttrColor(phoneEditText.getContext(), ColorRes.siq_chat_card_button_backgroundcolor),
                ChatConfig.dpToPx(4f), 0, 0));

        phoneEditText.setTypeface(ChatConfig.getRegularTypeface());

        phoneParent = cardView.findViewById(IdRes.siq_chat_card_input_phone_parent);
        sendButton = cardView.findViewById(IdRes.siq_chat_card_input_send_button);
        errorView = cardView.findViewById(IdRes.siq_chat_card_input_errorview);

        errorView.setTypeface(ChatConfig.getRegularTypeface());

        timeText = cardView.findViewById(IdRes.siq_input_phone_timetextview);

        timeText.setTypeface(ChatConfig.getRegularTypeface());
    }


    /**
     * Resets every view the holder touches, including visibility, text and click listeners, so a
     * recycled holder shows nothing from its previous message.
     */
    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        int arrowColor = ThemeUtils.getAttrColor(ccodeDropdown.getContext(), ColorRes.siq_dropdown_downarrow_iconcolor);
        ccodeDropdown.setColorFilter(arrowColor);

        // hide ends up true only when the input row is hidden and there is no card image; it
        // decides whether updateTimeView hides the time.
        boolean hide = false;
        boolean noImage = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
            noImage = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }

        // Set even when the image is gone, so it only fires while the image is visible.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onImageClick(message);
            }
        });

        // Input is only offered on the last message while the chat is in status 2, 6 or 5
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {

            phoneParent.setVisibility(View.VISIBLE);
            phoneEditText.setHint(message.getMeta().getInputCard().getPlaceholder());
            // A non-empty saved number takes precedence over the card's own value and code, so a
            // draft survives rebinding; its code is shown as stored, and a missing code clears the
            // code text.
            Hashtable savedState = cardHelper.getInputValues();
            String numberValue = null;
            String ccodeValue = null;
            if (savedState != null) {
                numberValue = (String) savedState.get("value");
                ccodeValue = (String) savedState.get("ccode");
            }

            // Fetched once per bind and captured by the country dialog below as its starting list.
            ArrayList<Country> countries = CountryUtils.getCountries();

            if (numberValue != null && numberValue.length() > 0) {
                phoneEditText.setText(numberValue);
                phoneEditText.setSelection(phoneEditText.getText().toString().length());
                ccodeText.setText(ccodeValue);
            } else if (message.getMeta() != null && message.getMeta().getInputCard() != null && (message.getMeta().getInputCard().getValue() != null || message.getMeta().getInputCard().getCountryCode() != null)) {

                Hashtable valueTable = new Hashtable();

                String countryCode = null;

                String value = message.getMeta().getInputCard().getValue();

                if (value != null) {
                    // Every occurrence of the card's code is removed from the value; for example
                    // value "+91 9876543210" with code "+91" becomes " 9876543210", and the
                    // leading space is trimmed later during validation.
                    if (message.getMeta().getInputCard().getCountryCode() != null && value.contains(message.getMeta().getInputCard().getCountryCode())) {
                        value = value.replace(message.getMeta().getInputCard().getCountryCode(), "");
                    }
                    valueTable.put("value", value);
                }

                // Without a card code the device default is shown, and stored in the draft (when
                // one is found) so that it is sent and shown again on a later bind.
                if (message.getMeta().getInputCard().getCountryCode() != null) {
                    valueTable.put("ccode", message.getMeta().getInputCard().getCountryCode());
                    countryCode = message.getMeta().getInputCard().getCountryCode();
                } else {
                    countryCode = getDefaultCountryCode();
                    if (countryCode != null) {
                        valueTable.put("ccode", countryCode);
                    }
                }

                // Replaces the whole draft table rather than merging into an existing one.
                cardHelper.setInputValues(valueTable);

                // If the watcher is attached at this point, these setText calls also run
                // onTextChanged and rewrite the draft from the field and code text.
                phoneEditText.setText(value);
                phoneEditText.setSelection(phoneEditText.getText().toString().length());

                ccodeText.setText(countryCode);

            } else {
                // No draft and no card data: the default dial code is only displayed here, not
                // stored; it reaches the draft through onTextChanged, which copies the shown code
                // once the user types.
                phoneEditText.setText(null);
                ccodeText.setText(getDefaultCountryCode());
            }

            // Posting defers focus and the keyboard until the view's queued work runs, after this
            // bind has returned.
            phoneEditText.post(new Runnable() {
                @Override
                public void run() {
                    phoneEditText.requestFocus();
                    LiveChatUtil.showKeyboard(phoneEditText);
                }
            });

            String number = phoneEditText.getText().toString().trim();

            // On bind only the number is checked, without the code, and an empty field shows no
            // error. The pattern accepts an optional "+" and 1–3 digit prefix before 3-3-4/5 digit
            // groups with "-", "." or space separators and an optional "x" extension, or a bare
            // run of 8–11 digits; "9876543210" passes through the second branch.
            showError(number.length() > 0 && !Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(number).matches(), message.getMeta());

            // Send button uses the accent colour; the number field and code box use the card
            // button colour, all with a 3dp radius.
            applyRoundedBackground(sendButton, ChatConfig.dpToPx(3f), ColorRes.colorAccent);
            applyRoundedBackground(phoneEditText, ChatConfig.dpToPx(3f), ColorRes.siq_chat_card_button_backgroundcolor);
            applyRoundedBackground(ccodeParent, ChatConfig.dpToPx(3f), ColorRes.siq_chat_card_button_backgroundcolor);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submit validates the stored draft, not the field's current text.
                    Hashtable valueTable = cardHelper.getInputValues();
                    String value = null;
                    String ccodeValue = null;
                    if (valueTable != null) {
                        value = (String) valueTable.get("value");
                        ccodeValue = (String) valueTable.get("ccode");
                    }

                    // Code and number are trimmed and joined with no space before matching. For
                    // example "+91" and "9876543210" give "+919876543210", where "+91" is the
                    // prefix and 987/654/3210 are the groups, so it passes. A missing code fails
                    // even when the number alone would match.
                    if (value != null && value.trim().length() > 0 && ccodeValue != null && Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(ccodeValue.trim() + value.trim()).matches()) {
                        // The sent text keeps a single space between code and number, e.g. "+91
                        // 9876543210".
                        String text = ccodeValue.trim() + " " + value.trim();
                        listener.onCardSubmit(text, Message.MessageType.WidgetInputTelephone, text, null);
                        cardHelper.setInputValues(null);
                    } else {
                        showError(true, message.getMeta());
                    }
                }
            });

            ccodeParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the view's context to be an AppCompatActivity, both for the dialog
                    // builder and for its layout inflater.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    final AlertDialog.Builder builder = DialogUtils.createBuilder(activity);
                    View inflatedView = activity.getLayoutInflater().inflate(LayoutIds.siq_dialog_phone_countries, null);
                    builder.setView(inflatedView);

                    final EditText search = inflatedView.findViewById(IdRes.siq_chat_card_input_phone_countries_search);
                    search.setTypeface(ChatConfig.getRegularTypeface());
                    search.requestFocus();

                    RecyclerView recyclerView = inflatedView.findViewById(IdRes.siq_chat_card_input_phone_countries);
                    final AlertDialog dialog = builder.create();

                    // Choosing a country updates the shown code and only the "ccode" key of the
                    // draft, creating the table if none exists, so a typed number is kept; the
                    // dialog then closes.
                    final CountryAdapter adapter = new CountryAdapter(countries, new CountrySelectListener() {
                        @Override
                        public void onCountrySelected(Country country) {
                            ccodeText.setText(country.getDialCode());

                            Hashtable valueTable = cardHelper.getInputValues();

                            if (valueTable == null) {
                                valueTable = new Hashtable();
                            }

                            valueTable.put("ccode", country.getDialCode());
                            cardHelper.setInputValues(valueTable);

                            dialog.dismiss();
                        }
                    });

                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));

                    search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Non-blank search text, trimmed, is passed to searchCountries;
                            // clearing the field restores the full list from getCountries.
                            if (s.toString().trim().length() > 0) {
                                adapter.setCountries(CountryUtils.searchCountries(s.toString().trim()));
                            } else {
                                adapter.setCountries(CountryUtils.getCountries());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Moves the dialog to the top of the window before it is shown.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.gravity = Gravity.TOP;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.show();

                    InputMethodManager imm = (InputMethodManager) ccodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open for the search field, which took focus before
                    // the dialog was shown.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });

        } else {
            // Without active input, the time is hidden only if there is also no image.
            phoneParent.setVisibility(View.GONE);
            hide = noImage;
        }

        updateTimeView(message, hide, timeText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Each edit rewrites "value" and copies the code text as displayed, so "ccode" becomes "" when
     * no code is shown; other keys in an existing table are kept.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Hashtable valueTable = cardHelper.getInputValues();
        if (valueTable == null) {
            valueTable = new Hashtable();
        }
        valueTable.put("value", charSequence.toString());
        valueTable.put("ccode", ccodeText.getText().toString());
        cardHelper.setInputValues(valueTable);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit clears a shown validation error until the next failed check.
        errorView.setVisibility(View.GONE);
    }

    /**
     * While detached, programmatic setText calls do not reach onTextChanged and leave the draft
     * unchanged.
     */
    public void removeTextWatcher() {
        phoneEditText.removeTextChangedListener(this);
    }

    public void addTextWatcher() {
        phoneEditText.addTextChangedListener(this);
    }

    /**
     * Uses the first server-provided error message if there is one, otherwise the default phone
     * error; with no input card, the error view is shown but its text is left as it was.
     */
    private void showError(boolean visible, Message.Meta meta) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> error = meta.getInputCard().getError();
                if (error != null && error.size() > 0) {
                    errorView.setText(error.get(0) + "");
                } else {
                    errorView.setText(StringRes.livechat_messages_prechatform_traditional_phone_error);
                }
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the network country ISO first, falling back to the locale country when that is null
     * or empty (no SIM or network). If an exception occurs it is logged, and whatever code was
     * found so far is still passed to getDialCodeForCountry.
     */
    public final String getDefaultCountryCode() {
        String countryCode = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) phoneEditText.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
            // getNetworkCountryIso gives a lower-case ISO code while Locale.getCountry gives upper
            // case, so getDialCodeForCountry can receive either case, or null.
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = phoneEditText.getContext().getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }

        return CountryUtils.getDialCodeForCountry(countryCode);
    }

    /**
     * Holds the country list by reference; setCountries swaps in a new list and triggers a full
     * refresh with notifyDataSetChanged.
     */
    public class CountryAdapter extends RecyclerView.Adapter {

        public ArrayList<Country> countries;
        public CountrySelectListener listener;

        public CountryAdapter(ArrayList<Country> countryList, CountrySelectListener listener) {
            this.countries = countryList;
            this.listener = listener;
        }

        /**
         * Row holder that applies the regular typeface and the themed list text colour once, when
         * the row is created.
         */
        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public LinearLayout parent;

            public CountryViewHolder(View view) {

                super(view);

                parent = view.findViewById(IdRes.siq_countries_parent);

                nameText = view.findViewById(IdRes.siq_countries_name);
                nameText.setTypeface(ChatConfig.getRegularTypeface());
                int textColor = ThemeUtils.getAttrColor(nameText.getContext(), ColorRes.siq_forms_phone_code_list_text_color);
                nameText.setTextColor(textColor);
            }
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.siq_item_countries, parent, false);

            return new CountryViewHolder(itemView);
        }

        /**
         * Row text is the name followed by the dial code in brackets, e.g. "India (+91)". Each
         * click listener captures its own row's country.
         */
        public void bindCountry(CountryViewHolder holder, int position) {
            final Country country = countries.get(position);
            holder.nameText.setText(country.getName() + " (" + country.getDialCode() + ")");
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountrySelected(country);
                }
            });
        }

        public void setCountries(ArrayList<Country> countries) {
            this.countries = countries;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return countries == null ? 0 : countries.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCountry((CountryViewHolder) holder, position);
        }
    }

    /**
     * One-method callback the adapter uses to report which country was tapped.
     */
    public interface CountrySelectListener {
        void onCountrySelected(Country country);
    }
}
