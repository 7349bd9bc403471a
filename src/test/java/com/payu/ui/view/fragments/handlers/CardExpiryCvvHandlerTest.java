/*
 * Drives the card expiry and CVV handler through a real layout under Robolectric, the way a user
 * would: keys are typed one at a time into the two fields, card schemes are pushed into the
 * CardViewModel, and focus is moved between views. Each test checks what the handler writes back
 * into the layout: the formatted text, the error labels and their messages, enabled state, label
 * alpha, focus, and the tip popup. showCardForm must inflate the layout before the handler binds
 * to it. Every test reads its fields from that one activity.
 */
package com.payu.ui.view.fragments.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.payu.base.models.CardScheme;
import com.payu.ui.R;
import com.payu.ui.ViewIds;
import com.payu.ui.viewmodel.CardViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardExpiryCvvHandlerTest {
    private FragmentActivity activity;
    private CardViewModel viewModel;
    private EditText expiry;
    private EditText cvv;

    @Before
    public void showCardForm() {
        // The layout is set as content before bindViews, because the handler finds its views under
        // the content view. observeViewModel is given the activity. The tests' later setCardScheme
        // calls show up in the fields, so observeViewModel must run before any of them.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.payu_card_expiry_cvv);
        viewModel = new CardViewModel();
        CardExpiryCvvHandler handler = new CardExpiryCvvHandler(viewModel);
        handler.bindViews(activity.findViewById(android.R.id.content));
        handler.observeViewModel(activity);
        expiry = activity.findViewById(ViewIds.etExpiry);
        cvv = activity.findViewById(ViewIds.etCvv);
    }

    /**
     * Clears the field, then appends one character per edit, so any watcher on the field sees each
     * key as a separate typed edit. This is the path that turns "1320" into "13/20".
     */
    private static void type(EditText field, String keys) {
        field.getText().clear();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /** The expiry is formatted and checked as it is typed, and a good one moves on to the CVV. */
    @Test
    public void typingTheExpiryFormatsAndChecksIt() {
        // Two digits stay as typed. Four digits become month/year, and "13/20" is rejected with
        // the INVALID_EXPIRY text.
        type(expiry, "13");
        assertEquals("13", expiry.getText().toString());
        type(expiry, "1320");
        assertEquals("13/20", expiry.getText().toString());
        assertEquals(View.VISIBLE, view(ViewIds.tvErrorExpiry).getVisibility());
        assertEquals(CardViewModel.INVALID_EXPIRY, view(ViewIds.tvErrorExpiry).getText().toString());

        // A date that passes hides its label (GONE, not just emptied) and hands focus to the CVV
        // field.
        type(expiry, "1299");
        assertEquals("12/99", expiry.getText().toString());
        assertEquals(View.GONE, view(ViewIds.tvErrorExpiry).getVisibility());
        assertTrue(cvv.isFocused());
    }

    /** The CVV takes the length its card's network asks for; SMAE cards lock both fields. */
    @Test
    public void theCvvFieldFollowsTheCardType() {
        // A four-digit CVV shows INVALID_CVV under this scheme but is accepted under the next one.
        // So the length check depends on the scheme set before typing.
        viewModel.setCardScheme(CardScheme.VISA);
        type(cvv, "1234");
        assertEquals(View.VISIBLE, view(ViewIds.tvErrorCvv).getVisibility());
        assertEquals(CardViewModel.INVALID_CVV, view(ViewIds.tvErrorCvv).getText().toString());

        viewModel.setCardScheme(CardScheme.AMEX);
        type(cvv, "1234");
        assertEquals(View.GONE, view(ViewIds.tvErrorCvv).getVisibility());
        assertTrue(cvv.isEnabled());

        // The SMAE scheme disables both fields and dims the expiry label to half alpha. Setting
        // another scheme re-enables them and restores alpha 1, so the lock is not one-way. A delta
        // of 0f asks for the exact values.
        viewModel.setCardScheme(CardScheme.SMAE);
        assertFalse(cvv.isEnabled());
        assertFalse(expiry.isEnabled());
        assertEquals(0.5f, view(ViewIds.tvExpiry).getAlpha(), 0f);
        viewModel.setCardScheme(CardScheme.VISA);
        assertTrue(expiry.isEnabled());
        assertEquals(1f, view(ViewIds.tvExpiry).getAlpha(), 0f);
    }

    /** A CVV shorter than its network's shows its error once the field is left. */
    @Test
    public void aShortCvvIsAnErrorOnceTheFieldIsLeft() {
        // A focusable view outside the handler's layout, added so focus has somewhere to go when
        // the CVV field is left.
        EditText nextField = new EditText(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(nextField);
        viewModel.setCardScheme(CardScheme.VISA);
        cvv.requestFocus();
        // Two digits under this scheme raise no error while the field still has focus. The error
        // appears only once focus moves away.
        type(cvv, "12");
        assertEquals(View.GONE, view(ViewIds.tvErrorCvv).getVisibility());

        nextField.requestFocus();
        assertEquals(View.VISIBLE, view(ViewIds.tvErrorCvv).getVisibility());
        assertEquals(CardViewModel.INVALID_CVV, view(ViewIds.tvErrorCvv).getText().toString());
    }

    /**
     * Typing "0120" shows an error. Deleting the last character leaves "01/2" and the error goes,
     * so an incomplete date is not judged. Deleting characters 2 to 4 then removes "/2" and leaves
     * "01", with no slash put back.
     */
    @Test
    public void anExpiredDateIsAnErrorAndEditingClearsIt() {
        type(expiry, "0120");
        assertEquals(View.VISIBLE, view(ViewIds.tvErrorExpiry).getVisibility());
        expiry.getText().delete(4, 5);
        assertEquals(View.GONE, view(ViewIds.tvErrorExpiry).getVisibility());
        expiry.getText().delete(2, 4);
        assertEquals("01", expiry.getText().toString());
    }

    /** A tip opens from its icon and closes when focus leaves the fields. */
    @Test
    public void toolTipsOpenFromTheirIconAndCloseOnLeaving() {
        // Focus starts in the expiry field, so clearing it later counts as focus leaving the
        // fields. The CVV icon's click opens its tip even while focus is in the expiry field.
        expiry.requestFocus();
        activity.findViewById(ViewIds.ivToolTipCvv).performClick();
        // The shadow of the application keeps the last PopupWindow shown. Its content view is a
        // TextView holding CVV_TIP.
        PopupWindow tip = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(CardViewModel.CVV_TIP, ((TextView) tip.getContentView()).getText().toString());

        // Focus leaving the expiry field is enough to close the tip, with no tap on the tip
        // itself.
        expiry.clearFocus();
        assertFalse(tip.isShowing());
    }
}
