/*
 * Robolectric tests of the wallet, BNPL and saved-card converters, which turn SavedPaymentOption
 * objects from a quick pay answer into checkout option models. Each test resets the static
 * PaymentConfig: the configured option codes decide which saved options convert, and the
 * configured QuickPayResponse supplies card charges and GST. Saved options are built by
 * QuickPayTask's own parser from JSON text, and an installed wallet app with a chosen version code
 * is put in place through the shadow package manager.
 */
package com.payu.checkoutpro.reConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.payu.base.models.BnplOption;
import com.payu.base.models.CardScheme;
import com.payu.base.models.CardType;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.PaymentConfig;
import com.payu.india.Model.GstInfo;
import com.payu.india.Model.PaymentCharge;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Tasks.QuickPayTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
    /**
     * The Robolectric application; packages installed into its shadow package manager are seen by
     * the wallet converter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void configureCheckout() {
        // PaymentConfig is static and shared, so it is rebuilt before every test; only two wallet
        // codes and one BNPL code are configured.
        PaymentConfig.optionsByType = new HashMap<>();
        configure(PaymentType.WALLET, "PPSDKLES", new WalletOption());
        configure(PaymentType.WALLET, "AMON", new WalletOption());
        configure(PaymentType.BNPL, "LAZYPAY", new BnplOption());
        // Only the getters the saved-card converter reads are overridden: card charges per card
        // type and the GST percentages.
        PaymentConfig.quickPayResponse = new QuickPayResponse() {
            @Override
            public List<PaymentCharge> getCcCharges() {
                // Credit charges by scheme code: a VISA credit card gets 12.5.
                return Arrays.asList(charge("MAST", "3"), charge("VISA", "12.5"));
            }

            @Override
            public List<PaymentCharge> getDcCharges() {
                // An unreadable debit charge, which the debit test expects to count as 0.
                return Collections.singletonList(charge("VISA", "n/a"));
            }

            @Override
            public GstInfo getGstInfo() {
                return new GstInfo() {
                    @Override
                    public String getCcGst() {
                        return "18";
                    }

                    @Override
                    public String getDcGst() {
                        return "12";
                    }
                };
            }
        };
    }

    private static void configure(PaymentType type, String code, PaymentOption option) {
        // computeIfAbsent creates the inner code map the first time a type is configured.
        PaymentConfig.optionsByType.computeIfAbsent(type, t -> new HashMap<>()).put(code, option);
    }

    private static PaymentCharge charge(String bankCode, String charge) {
        return new PaymentCharge() {
            @Override
            public String getBankCode() {
                return bankCode;
            }

            @Override
            public String getCharge() {
                return charge;
            }
        };
    }

    private void installWalletApp(int versionCode) {
        PackageInfo app = new PackageInfo();
        // The wallet converter reads this package's versionCode; 94100 shows up as pgAppVersion
        // "94100".
        app.packageName = "com.valdano.app";
        app.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /** A saved option as QuickPayTask reads it from the quick pay answer. */
    private static SavedPaymentOption saved(String mode, String json) throws JSONException {
        ArrayList<SavedPaymentOption> options = new ArrayList<>();
        // QuickPayTask is built with a null listener only to reuse its parser; the object text is
        // wrapped into a one-element array, and org.json accepts its single quotes and unquoted
        // keys.
        new QuickPayTask(null).parseSavedOptions(new JSONArray("[" + json + "]"), options, mode);
        return options.get(0);
    }

    @Test
    public void convertsTheSavedOptionsOfAQuickPayAnswer() throws JSONException {
        // Installed with a version above the threshold, so the PPSDKLES option converts.
        installWalletApp(94100);
        List<?> wallets = WalletConverter.INSTANCE.convert(context,
                saved("cashcard", "{pgTitle: 'PhonePe', ibiboCode: 'PPSDKLES', pgUP: true, phoneNumber: '9876543210'}"));
        WalletOption wallet = (WalletOption) wallets.get(0);
        assertEquals("PhonePe", wallet.getBankName());
        assertFalse(wallet.isBankDown());
        assertEquals(PaymentType.WALLET, wallet.getPaymentType());
        assertEquals("9876543210", wallet.getPhoneNumber());
        assertEquals("94100", wallet.getPgAppVersion());
        // otherParams maps the option's payment mode to its ibibo code.
        assertEquals(Collections.singletonMap("cashcard", "PPSDKLES"), wallet.getOtherParams());

        List<?> bnpls = BnplConverter.INSTANCE.convert(saved("bnpl", "{pgTitle: 'LazyPay-Pay later', ibiboCode: 'LAZYPAY', pgUP: false}"));
        BnplOption bnpl = (BnplOption) bnpls.get(0);
        // The two-part title is split at the hyphen and its first part kept as the bank name.
        assertEquals("LazyPay", bnpl.getBankName());
        // pgUP false means the bank is down.
        assertTrue(bnpl.isBankDown());
        assertEquals(PaymentType.BNPL, bnpl.getPaymentType());
        assertEquals(Collections.singletonMap("bankcode", "LAZYPAY"), bnpl.getOtherParams());

        List<?> cards = SavedCardConverter.INSTANCE.convert(saved("cc", "{pgTitle: 'HDFC-411111XXXXXX1111', ibiboCode: 'VISA',"
                + " pgUP: true, tokenTxn: true, userCredentials: 'key:alice', phoneNumber: '9876543210'}"));
        SavedCardOption card = (SavedCardOption) cards.get(0);
        assertEquals("HDFC", card.getBankName());
        assertEquals("411111XXXXXX1111", card.getCardNumber());
        // The title splits into bank and masked number, and the bin is the number's first six
        // digits.
        assertEquals("411111", card.getCardBinInfo().getBinNumber());
        assertEquals(CardType.CC, card.getCardBinInfo().getCardType());
        assertEquals(CardScheme.VISA, card.getCardBinInfo().getCardScheme());
        assertEquals(PaymentType.CARD, card.getPaymentType());
        assertEquals("cc", card.getPaymentMode());
        assertEquals("key:alice", card.getUserCredential());
        // For a card, otherParams maps the mode cc to the bank name.
        assertEquals(Collections.singletonMap("cc", "HDFC"), card.getOtherParams());
        // The charge is looked up in the credit charges by the ibibo code VISA, giving 12.5, and
        // the GST is the credit figure, 18.
        assertEquals(12.5, card.getAdditionalCharge(), 0);
        assertEquals(18.0, card.getGstPercentageValue(), 0);
    }

    /** Only configured codes convert; PPSDKLES also needs the wallet app above version 94033. */
    @Test
    public void walletsFollowTheirConfigAndTheInstalledApp() throws JSONException {
        String ppsdkles = "{pgTitle: 'PhonePe', ibiboCode: 'PPSDKLES', pgUP: true}";
        // PAYTM is not configured, so nothing converts.
        assertTrue(WalletConverter.INSTANCE.convert(context, saved("cashcard", "{ibiboCode: 'PAYTM'}")).isEmpty());
        // No wallet app is installed yet, so the PPSDKLES option is dropped.
        assertTrue(WalletConverter.INSTANCE.convert(context, saved("cashcard", ppsdkles)).isEmpty());
        installWalletApp(94033);
        // Version 94033 itself is not enough.
        assertTrue(WalletConverter.INSTANCE.convert(context, saved("cashcard", ppsdkles)).isEmpty());
        // AMON needs no app and converts with nothing but its config.
        assertEquals(1, WalletConverter.INSTANCE.convert(context, saved("cashcard", "{pgTitle: 'Amazon Pay', ibiboCode: 'AMON'}")).size());
    }

    @Test
    public void bnplFollowsItsConfigAndSplitsOnlyATwoPartName() throws JSONException {
        // SIMPL is not a configured BNPL code.
        assertTrue(BnplConverter.INSTANCE.convert(saved("bnpl", "{pgTitle: 'Simpl', ibiboCode: 'SIMPL'}")).isEmpty());
        BnplOption plain = (BnplOption) BnplConverter.INSTANCE.convert(saved("bnpl", "{pgTitle: 'LazyPay', ibiboCode: 'LAZYPAY'}")).get(0);
        assertEquals("LazyPay", plain.getBankName());
        BnplOption threeParts = (BnplOption) BnplConverter.INSTANCE.convert(saved("bnpl", "{pgTitle: 'Lazy-Pay-Later', ibiboCode: 'LAZYPAY'}")).get(0);
        // A title with three parts is kept whole.
        assertEquals("Lazy-Pay-Later", threeParts.getBankName());
    }

    /** Charges follow the card ref's type; unreadable charges count as 0; only token cards are offered. */
    @Test
    public void savedCardsTakeTheirRefsChargesAndOnlyTokenTransactions() throws JSONException {
        // Without tokenTxn the card is not offered.
        assertTrue(SavedCardConverter.INSTANCE.convert(saved("cc", "{pgTitle: 'HDFC-411111XXXXXX1111', ibiboCode: 'VISA'}")).isEmpty());

        SavedPaymentOption debit = new SavedPaymentOption() {
            @Override
            public String getCardRef() {
                // A dc_ reference makes this a debit card: its charge comes from the debit list,
                // where n/a counts as 0.0, and its GST is the debit 12.
                return "dc_77";
            }
        };
        debit.setPgTitle("SBI-400000XXXXXX0002");
        debit.setIbiboCode("VISA");
        debit.setPaymentMode("dc");
        debit.setTokenTxn(true);
        SavedCardOption card = (SavedCardOption) SavedCardConverter.INSTANCE.convert(debit).get(0);
        assertEquals(CardType.DC, card.getCardBinInfo().getCardType());
        assertEquals(0.0, card.getAdditionalCharge(), 0);
        assertEquals(12.0, card.getGstPercentageValue(), 0);
        SavedCardOption unsplit = (SavedCardOption) SavedCardConverter.INSTANCE.convert(
                saved("cc", "{pgTitle: 'HDFC Credit Card', ibiboCode: 'VISA', tokenTxn: true}")).get(0);
        // A title without a hyphen yields no bin number.
        assertNull(unsplit.getCardBinInfo().getBinNumber());

        // A net banking mode is not a card type, so the converter throws.
        assertThrows(IllegalArgumentException.class,
                () -> SavedCardConverter.INSTANCE.convert(saved("nb", "{pgTitle: 'SBI-400000XXXXXX0002', ibiboCode: 'SBIB'}")));
    }
}
