/*
 * Mutable offer record filled through setters; only the offer key, the discounted amount and the
 * discount detail have getters. The applicability fields name which payment options qualify:
 * cardOptions by bank and network, emi by bank and tenure, and one list for each other method.
 * Amounts are doubles that default to 0.0, flags default to false, and lists and nested records
 * default to null.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * An offer: its terms, its discount on the amount, and the payment options it holds for.
 */
public class Offer {

    private String type;
    private String offerKey;
    private String title;
    private String description;
    private String tnc;
    private String tncLink;
    /**
     * Both transaction bounds are 0.0 until set, so an unset bound reads the same as a zero bound.
     */
    private double minTxnAmount;
    private double maxTxnAmount;
    private String offerType;
    /**
     * Validity bounds are kept as unparsed text; parse them before comparing.
     */
    private String validFrom;
    private String validTo;
    private boolean skuOffer;
    private boolean allPaymentMethodsAvailable;
    private String offerCategory;
    /**
     * Amount, discount and discountedAmount are stored side by side and never recomputed here. For
     * example, setting the amount to 1000 and the discount to 100 leaves discountedAmount at
     * whatever setDiscountedAmount stored, or 0.0.
     */
    private double amount;
    private double discount;
    private double discountedAmount;
    /**
     * Nested breakdown with its own discount value, separate from this class's discount field.
     */
    private OfferDiscount discountDetail;
    private boolean noCostEmi;
    /**
     * Card applicability by bank and network; null until set.
     */
    private CardOptions cardOptions;
    /**
     * One list of offer-side PaymentOption entries per non-card method; each stays null until set,
     * which is not the same as an empty list.
     */
    private ArrayList<PaymentOption> netBanking;
    private ArrayList<PaymentOption> wallet;
    private ArrayList<PaymentOption> upi;
    private ArrayList<PaymentOption> bnpl;
    private ArrayList<PaymentOption> clw;
    private EmiOptions emi;
    /**
     * discountType and offerPercentage are free text, not enums; parse offerPercentage before
     * using it as a percentage.
     */
    private String discountType;
    private String offerPercentage;
    private double maxDiscountPerTxn;
    /**
     * status is text, valid defaults to false, and disallowTransactionInvalidOffer is a separate
     * flag stored beside them.
     */
    private String status;
    private boolean valid;
    private boolean disallowTransactionInvalidOffer;

    public void setType(String type) {
        this.type = type;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public void setTncLink(String tncLink) {
        this.tncLink = tncLink;
    }

    public void setMinTxnAmount(double minTxnAmount) {
        this.minTxnAmount = minTxnAmount;
    }

    public void setMaxTxnAmount(double maxTxnAmount) {
        this.maxTxnAmount = maxTxnAmount;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setSkuOffer(boolean skuOffer) {
        this.skuOffer = skuOffer;
    }

    public void setAllPaymentMethodsAvailable(boolean allPaymentMethodsAvailable) {
        this.allPaymentMethodsAvailable = allPaymentMethodsAvailable;
    }

    public void setOfferCategory(String offerCategory) {
        this.offerCategory = offerCategory;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Returns the stored value as is; nothing here derives it from amount and discount.
     */
    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public OfferDiscount getDiscountDetail() {
        return discountDetail;
    }

    public void setDiscountDetail(OfferDiscount discountDetail) {
        this.discountDetail = discountDetail;
    }

    public void setNoCostEmi(boolean noCostEmi) {
        this.noCostEmi = noCostEmi;
    }

    public void setCardOptions(CardOptions cardOptions) {
        this.cardOptions = cardOptions;
    }

    public void setNetBanking(ArrayList<PaymentOption> netBanking) {
        this.netBanking = netBanking;
    }

    public void setWallet(ArrayList<PaymentOption> wallet) {
        this.wallet = wallet;
    }

    public void setUpi(ArrayList<PaymentOption> upi) {
        this.upi = upi;
    }

    public void setBnpl(ArrayList<PaymentOption> bnpl) {
        this.bnpl = bnpl;
    }

    public void setClw(ArrayList<PaymentOption> clw) {
        this.clw = clw;
    }

    public void setEmi(EmiOptions emi) {
        this.emi = emi;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setOfferPercentage(String offerPercentage) {
        this.offerPercentage = offerPercentage;
    }

    public void setMaxDiscountPerTxn(double maxDiscountPerTxn) {
        this.maxDiscountPerTxn = maxDiscountPerTxn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setDisallowTransactionInvalidOffer(boolean disallowTransactionInvalidOffer) {
        this.disallowTransactionInvalidOffer = disallowTransactionInvalidOffer;
    }
}
