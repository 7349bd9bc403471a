/*
 * Mutable discount breakdown filled through setters; only the discount can be read back.
 */
package com.payu.india.Model;

/**
 * The discount that an offer gives.
 */
public class OfferDiscount {

    /**
     * Cap on the discount, 0.0 until set.
     */
    private double maxDiscount;
    /**
     * The percentage is kept as text; parse it before any arithmetic.
     */
    private String discountPercentage;
    private double discount;
    private String discountType;
    /**
     * Stored as given; nothing here computes it from the discount.
     */
    private double discountedAmount;
    private String offerType;

    public void setMaxDiscount(double maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }
}
