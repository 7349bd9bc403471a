/*
 * Converts a saved wallet entry into a WalletOption when the configured wallet options, keyed by
 * ibibo code, contain a WalletOption for it. Fields are copied from the saved entry and finished
 * by OptionPostProcessor. Then the version code of one specific app is looked up through the
 * PackageManager. For one particular ibibo code, the option is returned only if that app is
 * installed above a minimum version; other wallets are returned regardless.
 */
package com.payu.checkoutpro.reConverter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.PaymentConfig;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.SavedPaymentOption;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

public final class WalletConverter {
	public static final WalletConverter INSTANCE = new WalletConverter();

	public final ArrayList convert(Context context, SavedPaymentOption savedPaymentOption) {
		PaymentOption paymentOption = new WalletOption();
		ArrayList walletOptions = new ArrayList();
		HashMap paymentConfigOptions = PaymentConfig.optionsByType;
		HashMap walletOptionsMap = (HashMap) paymentConfigOptions.get(PaymentType.WALLET);
		Object walletOption = walletOptionsMap == null ? null : walletOptionsMap.get(savedPaymentOption.getIbiboCode());
		if (walletOption instanceof WalletOption) {
			paymentOption.setBankName(savedPaymentOption.getPgTitle());
			paymentOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("cashcard", savedPaymentOption.getIbiboCode()));
			paymentOption.setBankDown(savedPaymentOption.isBankDown());
			paymentOption.setPaymentType(PaymentType.WALLET);
			paymentOption.setSubText(savedPaymentOption.getToken());
			paymentOption.setPhoneNumber(savedPaymentOption.getPhoneNumber());
			OptionPostProcessor.INSTANCE.finish(paymentOption, PaymentType.WALLET);

			String packageName = "com.valdano.app";
			long pgAppVersionCode = 0;
			boolean isPgInstalled = false;
			// A null context or package manager leaves packageInfo null, which still marks the app
			// as installed but with version 0, so the version check below fails anyway.
			try {
				PackageInfo packageInfo = null;
				if (context != null) {
					PackageManager packageManager = context.getPackageManager();
					packageInfo = packageManager == null ? null : packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				}
				if (packageInfo == null) {
					pgAppVersionCode = 0;
				} else {
					pgAppVersionCode = packageInfo.versionCode;
				}
				isPgInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
                String msg = String.format("failed to get package info for package name = {%s}, exception message = {%s}", packageName, e.getMessage());
				Log.e("com.valdano.app", msg);
				pgAppVersionCode = -1;
			}

			String pgVersionCode = null;
			// For example, version code 94034 gives "94034", while 94033, 0 or -1 leave
			// pgVersionCode null.
			if (isPgInstalled && pgAppVersionCode > 94033) {
				pgVersionCode = String.valueOf(pgAppVersionCode);
			}
			// This code is compared ignoring case. Without a qualifying version, its option is
			// dropped and an empty list is returned.
			if (StringsKt.equals(savedPaymentOption.getIbiboCode(), "PPSDKLES", true)) {
				if (pgVersionCode != null && pgVersionCode.length() != 0) {
					paymentOption.setPgAppVersion(pgVersionCode);
					walletOptions.add(paymentOption);
				}
			} else {
				walletOptions.add(paymentOption);
			}
		}
		return walletOptions;
	}
}
