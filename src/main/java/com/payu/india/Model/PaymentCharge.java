/*
 * Read-only pair of a bank code and a charge, with the charge held as text that must be parsed.
 */
package com.payu.india.Model;

/**
 * The additional charge of a bank.
 */
public class PaymentCharge {

    private String bankCode;
    private String charge;

    public String getBankCode() {
        return bankCode;
    }

    public String getCharge() {
        return charge;
    }
}
