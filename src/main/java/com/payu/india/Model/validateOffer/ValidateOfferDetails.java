/*
 * Collects the whole outcome of one validation: the amount checked, whether it passed, the three
 * discount totals, the offers involved and, for each SKU, a SkuOffer from this package rather than
 * com.payu.india.Model.SkuOffer. Only valid, the instant and discounted totals and failureReason
 * can be read back; the other fields are only set.
 */
package com.payu.india.Model.validateOffer;

import com.payu.india.Model.Offer;
import java.util.List;

/**
 * The outcome of validating an offer: whether it holds, and the discounts it gives.
 */
public class ValidateOfferDetails {

    private double amount;
    /**
     * False until setValid runs, so a fresh instance reads as not valid.
     */
    private boolean valid;
    private double totalCashbackDiscount;
    private double totalInstantDiscount;
    /**
     * 0 until set, so a fresh instance reports no discount rather than a missing one.
     */
    private double totalDiscountedAmount;
    private List<Offer> offers;
    /**
     * Null unless a setter gave one.
     */
    private String failureReason;
    private List<SkuOffer> skuOffers;
    private boolean autoApply;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setTotalCashbackDiscount(double totalCashbackDiscount) {
        this.totalCashbackDiscount = totalCashbackDiscount;
    }

    public double getTotalInstantDiscount() {
        return totalInstantDiscount;
    }

    public void setTotalInstantDiscount(double totalInstantDiscount) {
        this.totalInstantDiscount = totalInstantDiscount;
    }

    public double getTotalDiscountedAmount() {
        return totalDiscountedAmount;
    }

    public void setTotalDiscountedAmount(double totalDiscountedAmount) {
        this.totalDiscountedAmount = totalDiscountedAmount;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public void setSkuOffers(List<SkuOffer> skuOffers) {
        this.skuOffers = skuOffers;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }
}
