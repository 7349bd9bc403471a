/*
 * Offer eligibility by card network, split into credit and debit lists of offer-side PaymentOption
 * entries; both lists stay null until their setters run.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * The card networks that an offer holds for.
 */
public class CardNetworks {

    private ArrayList<PaymentOption> creditNetworks;
    private ArrayList<PaymentOption> debitNetworks;

    public void setCreditNetworks(ArrayList<PaymentOption> creditNetworks) {
        this.creditNetworks = creditNetworks;
    }

    public void setDebitNetworks(ArrayList<PaymentOption> debitNetworks) {
        this.debitNetworks = debitNetworks;
    }
}
