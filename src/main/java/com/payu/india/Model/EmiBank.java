/*
 * One EMI bank in an offer: its type, its bank code and its tenure choices as offer-side
 * PaymentOption entries, all null until their setters run.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * A bank whose EMI an offer holds for, with its tenures.
 */
public class EmiBank {

    private String type;
    private String bankCode;
    private ArrayList<PaymentOption> tenureOptions;

    public void setType(String type) {
        this.type = type;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setTenureOptions(ArrayList<PaymentOption> tenureOptions) {
        this.tenureOptions = tenureOptions;
    }
}
