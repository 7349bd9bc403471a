/*
 * Mutable eligibility row for one bank, filled through setters; minAmount is a whole number.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * Whether a bank is eligible for the amount, with its minimum amount and card BINs.
 */
public class EligibilityDetail {

    private String bankCode;
    private int minAmount;
    /**
     * An int flag, not a boolean, so callers compare it with a number; it is zero until set.
     */
    private int isEligible;
    /**
     * Null until set, not empty; check it before iterating.
     */
    private ArrayList<String> cardBins;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getIsEligible() {
        return isEligible;
    }

    public void setIsEligible(int isEligible) {
        this.isEligible = isEligible;
    }

    public ArrayList<String> getCardBins() {
        return cardBins;
    }

    public void setCardBins(ArrayList<String> cardBins) {
        this.cardBins = cardBins;
    }
}
