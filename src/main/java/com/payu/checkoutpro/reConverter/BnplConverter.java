/*
 * Builds a BNPL payment option from one saved payment option, but only when the configured BNPL
 * options, keyed by ibibo code, hold a BnplOption for that code. The result list therefore holds
 * zero or one entry. A new BnplOption is filled from the saved entry rather than the configured
 * one, and OptionPostProcessor finishes it last.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.BnplOption;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.utils.PaymentConfig;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

public final class BnplConverter {
	public static final BnplConverter INSTANCE = new BnplConverter();

	public final ArrayList convert(SavedPaymentOption savedPaymentOption) {
		PaymentOption paymentOption = new BnplOption();
		ArrayList paymentOptions = new ArrayList();
		HashMap paymentConfigOptions = PaymentConfig.optionsByType;
		HashMap bnplOptions = (HashMap) paymentConfigOptions.get(PaymentType.BNPL);
		// If the BNPL map or the code is missing, option stays null and an empty list is returned.
		Object option = bnplOptions == null ? null : bnplOptions.get(savedPaymentOption.getIbiboCode());
		if (!(option instanceof BnplOption)) {
			option = null;
		}
		if (option != null) {
			String bankName = savedPaymentOption.getPgTitle();
			List bankNameArray = bankName == null ? null : StringsKt.split(bankName, new String[]{"-"}, false, 0);
			// Only a two-entry list from the split is used, taking its first entry. Otherwise the raw
			// bank name is kept, null included.
			if (bankNameArray == null || bankNameArray.size() != 2) {
				paymentOption.setBankName(savedPaymentOption.getPgTitle());
			} else {
				paymentOption.setBankName((String) bankNameArray.get(0));
			}
			paymentOption.setBankDown(savedPaymentOption.isBankDown());
			paymentOption.setPaymentType(PaymentType.BNPL);
			// The saved token is stored as the phone number.
			paymentOption.setPhoneNumber(savedPaymentOption.getToken());
			paymentOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("bankcode", savedPaymentOption.getIbiboCode()));
			// This runs after all fields are set, so the post-processing sees the complete option.
			OptionPostProcessor.INSTANCE.finish(paymentOption, PaymentType.BNPL);
			paymentOptions.add(paymentOption);
		}
		return paymentOptions;
	}
}
