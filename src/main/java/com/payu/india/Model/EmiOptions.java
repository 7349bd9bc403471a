/*
 * Offer EMI eligibility split into debit and credit card bank lists of EmiBank rows; both lists
 * stay null until set.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * The EMI banks that an offer holds for.
 */
public class EmiOptions {

    private ArrayList<EmiBank> debitCardBanks;
    private ArrayList<EmiBank> creditCardBanks;

    public void setDebitCardBanks(ArrayList<EmiBank> debitCardBanks) {
        this.debitCardBanks = debitCardBanks;
    }

    public void setCreditCardBanks(ArrayList<EmiBank> creditCardBanks) {
        this.creditCardBanks = creditCardBanks;
    }
}
