/*
 * Maps a saved card into a SavedCardOption and attaches per-bank charges and GST. convert splits
 * the gateway title into bank name and card number, then derives the card type, scheme and BIN. It
 * then calls applyCharges with a card type obtained from the card reference. applyCharges reads
 * the shared PaymentConfig.quickPayResponse, so the charges depend on whatever response is stored
 * there at call time. Only token transactions end up in the returned list.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.CardBinInfo;
import com.payu.base.models.CardType;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.utils.PaymentConfig;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.PaymentCharge;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Model.GstInfo;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class SavedCardConverter {
	public static final SavedCardConverter INSTANCE = new SavedCardConverter();

	/**
	 * Ordinal 0 reads the credit charge list and ccGst, and ordinal 1 reads the debit list and
	 * dcGst. Any other ordinal leaves the option's charge and GST untouched. A missing response or
	 * list also means no match and no change.
	 */
	public final void applyCharges(SavedCardOption savedCardOption, CardType cardType) {
		List<PaymentCharge> charges = null;
		int ordinal = cardType.ordinal();
		GstInfo gstInfo =null;
		if (ordinal == 0) {
			QuickPayResponse response = PaymentConfig.quickPayResponse;
			if (response != null) {
				charges = response.getCcCharges();
			}
			if (charges == null) {
				charges = new ArrayList();
			}
			// Each bank-code match overwrites the previous one, so the last match in the list
			// wins. A null result from toDoubleOrNull sets 0.0.
			for (PaymentCharge paymentCharge : charges) {
				// Bank codes are compared ignoring case. For a matching entry with charge "1.5"
				// and ccGst "18", the option gets 1.5 and 18.0.
				if (StringsKt.equals(paymentCharge.getBankCode(), savedCardOption.getBankCode(), true)) {
					String charge = paymentCharge.getCharge();
					Double chargeValue = charge == null ? null : StringsKt.toDoubleOrNull(charge);
					savedCardOption.setAdditionalCharge(chargeValue ==null ? 0.0 : chargeValue);

					QuickPayResponse responseCc = PaymentConfig.quickPayResponse;
					gstInfo = responseCc != null ? responseCc.getGstInfo() : null;

					String ccGst = gstInfo != null ? gstInfo.getCcGst() : null;
					Double gstValue= ccGst == null ? null : StringsKt.toDoubleOrNull(ccGst);
					savedCardOption.setGstPercentageValue(gstValue==null? 0.0 : gstValue);
				}
			}
		}else if(ordinal == 1) {
			QuickPayResponse quickPayResponse = PaymentConfig.quickPayResponse;
			if(quickPayResponse != null) {
				charges = quickPayResponse.getDcCharges();
			}
			if(charges == null) {
				charges = new ArrayList();
			}
			for (PaymentCharge charge : charges) {
				if (StringsKt.equals(charge.getBankCode(), savedCardOption.getBankCode(), true)) {
					String dcCharge = charge.getCharge();
					Double dcChargeValue = dcCharge == null ? null : StringsKt.toDoubleOrNull(dcCharge);
					savedCardOption.setAdditionalCharge(dcChargeValue == null ? 0.0 : dcChargeValue);
					QuickPayResponse responseDc = PaymentConfig.quickPayResponse;
					gstInfo = responseDc != null ? responseDc.getGstInfo() : null;
					String dcGst = gstInfo != null ? gstInfo.getDcGst() : null;
					Double dcGstValue = dcGst == null ? null : StringsKt.toDoubleOrNull(dcGst);
					savedCardOption.setGstPercentageValue(dcGstValue == null ? 0.0 : dcGstValue);
				}
			}
		}
	}

	public final ArrayList convert(SavedPaymentOption savedPaymentOption) {
		SavedCardOption paymentOption = new SavedCardOption();
		ArrayList savedCardOptions = new ArrayList();
		String bankName = savedPaymentOption.getPgTitle();
		List bankNameArray = bankName == null ? null : StringsKt.split(bankName, new String[]{"-"}, false, 0);
		// When the split yields exactly two entries, the first becomes the bank name and the second the
		// card number.
		if (bankNameArray != null && bankNameArray.size() == 2) {
			paymentOption.setCardNumber((String) bankNameArray.get(1));
			paymentOption.setBankName((String) bankNameArray.get(0));
		}
		paymentOption.setBankDown(savedPaymentOption.isBankDown());
		paymentOption.setBankCode(savedPaymentOption.getIbiboCode());
		CardBinInfo cardBinInfo = new CardBinInfo();
		// The payment mode is upper-cased with Locale.ROOT so the enum lookup does not depend on
		// the device locale. A value that names no CardType makes valueOf throw.
		CardType cardType = CardType.valueOf(savedPaymentOption.getPaymentMode().toUpperCase(Locale.ROOT));
		cardBinInfo.setCardType(cardType);
		cardBinInfo.setCardScheme(PaymentUtils.INSTANCE.getCardScheme(savedPaymentOption.getIbiboCode()));

		// The first six characters of the card number are stored as the BIN; with no card number
		// the BIN stays unset.
		String cardNumber = paymentOption.getCardNumber();
		String binNumber = cardNumber == null ? null : StringsKt.take(cardNumber, 6);
		cardBinInfo.setBinNumber(binNumber);
		paymentOption.setCardBinInfo(cardBinInfo);
		paymentOption.setCardToken(savedPaymentOption.getToken());
		paymentOption.setTokenTxn(savedPaymentOption.isTokenTxn());
		paymentOption.setPaymentType(PaymentType.CARD);
		paymentOption.setPhoneNumber(savedPaymentOption.getPhoneNumber());
		paymentOption.setPaymentMode(savedPaymentOption.getPaymentMode());
		// The bank name here comes from the split above, so a title that does not split into two
		// parts passes a null bank name.
		paymentOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("cc", paymentOption.getBankName()));
		paymentOption.setUserCredential(savedPaymentOption.getUserCredentials());

		String cardRef = savedPaymentOption.getCardRef();
		// The type used for charges comes from the card reference, not the payment mode, so it can
		// differ from the type stored in the BIN info. A null reference is passed as an empty
		// string.
		CardType cardTypeFor = PaymentUtils.INSTANCE.getCardTypeFor(cardRef == null ? "" : cardRef);
		applyCharges(paymentOption, cardTypeFor);

		// Saved cards that are not token transactions are dropped and an empty list is returned,
		// even though the option was fully built and charged.
		if (savedPaymentOption.isTokenTxn()) {
			savedCardOptions.add(paymentOption);
		}
		return savedCardOptions;

	}
}
