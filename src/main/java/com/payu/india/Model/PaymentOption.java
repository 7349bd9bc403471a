/*
 * Offer-side option entry, distinct from the checkout's PaymentOption class in the base models
 * package. Its type, title and code are plain text set through setters.
 */
package com.payu.india.Model;

/**
 * A payment option that an offer names: a bank, network, wallet or EMI tenure.
 */
public class PaymentOption {

    private String paymentType;
    private String title;
    private String code;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
