/*
 * Offer eligibility by issuer, held as separate credit and debit lists. Each entry is an
 * offer-side PaymentOption, not the checkout one.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * The card issuers that an offer holds for.
 */
public class CardBanks {

    private ArrayList<PaymentOption> creditBanks;
    private ArrayList<PaymentOption> debitBanks;

    public void setCreditBanks(ArrayList<PaymentOption> creditBanks) {
        this.creditBanks = creditBanks;
    }

    public void setDebitBanks(ArrayList<PaymentOption> debitBanks) {
        this.debitBanks = debitBanks;
    }
}
