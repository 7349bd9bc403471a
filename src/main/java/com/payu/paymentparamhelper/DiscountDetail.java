/*
 * Per-SKU discount totals, mirroring the cart-wide totals of ValidateOfferDetails; each SkuOffer
 * in validateOffer carries one. Every total is 0 until its setter runs.
 */
package com.payu.paymentparamhelper;

/**
 * The discount totals of one SKU.
 */
public class DiscountDetail {

    private double totalInstantDiscount;
    private double totalCashbackDiscount;
    private double totalDiscountedAmount;

    public void setTotalInstantDiscount(double totalInstantDiscount) {
        this.totalInstantDiscount = totalInstantDiscount;
    }

    public void setTotalCashbackDiscount(double totalCashbackDiscount) {
        this.totalCashbackDiscount = totalCashbackDiscount;
    }

    public void setTotalDiscountedAmount(double totalDiscountedAmount) {
        this.totalDiscountedAmount = totalDiscountedAmount;
    }
}
