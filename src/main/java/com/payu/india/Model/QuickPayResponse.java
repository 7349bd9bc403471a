/*
 * Mutable result envelope that tasks fill through setters: the raw JSON answer, the PayuResult and
 * any parsed parts. A part that a task leaves unset stays null, so a listener checks the part for
 * its own task, such as getBinDetails after a BIN lookup, before using it. PaymentConfig keeps the
 * last quick-pay instance, and the saved cards draw their charges and GST from it.
 */
package com.payu.india.Model;

import com.payu.india.Model.QuickPay.PaymentTile;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What a task hands its listener: the gateway's JSON answer, the PayuResult, and what the task
 * parsed from the answer.
 */
public class QuickPayResponse {

    /**
     * The unparsed answer, which lets listeners read fields that no model class covers.
     */
    private JSONObject rawResponse;
    private PayuResult payuResult;
    private BinDetails binDetails;
    private BalanceDetails balanceDetails;
    /**
     * One EligibilityDetail per bank; null until set, not empty.
     */
    private ArrayList<EligibilityDetail> eligibilityDetails;
    private IfscDetails ifscDetails;
    private OfferDetails offerDetails;
    private ValidateOfferDetails validateOfferDetails;
    /**
     * The saved options and tiles of a quick-pay answer; both are null until set.
     */
    private ArrayList<SavedPaymentOption> savedPaymentOptions;
    private ArrayList<PaymentTile> tiles;
    /**
     * Charges are split by card type. For a DC card, the charge is the dcCharges entry whose
     * bankCode equals the card's bank code, and its GST comes from gstInfo's dcGst. A CC card uses
     * ccCharges and ccGst in the same way.
     */
    private List<PaymentCharge> ccCharges;
    private List<PaymentCharge> dcCharges;
    /**
     * GST percentages held as text; pick ccGst or dcGst by the card's type.
     */
    private GstInfo gstInfo;

    public JSONObject getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(JSONObject rawResponse) {
        this.rawResponse = rawResponse;
    }

    public PayuResult getPayuResult() {
        return payuResult;
    }

    public void setPayuResult(PayuResult payuResult) {
        this.payuResult = payuResult;
    }

    public BinDetails getBinDetails() {
        return binDetails;
    }

    public void setBinDetails(BinDetails binDetails) {
        this.binDetails = binDetails;
    }

    public BalanceDetails getBalanceDetails() {
        return balanceDetails;
    }

    public void setBalanceDetails(BalanceDetails balanceDetails) {
        this.balanceDetails = balanceDetails;
    }

    public ArrayList<EligibilityDetail> getEligibilityDetails() {
        return eligibilityDetails;
    }

    public void setEligibilityDetails(ArrayList<EligibilityDetail> eligibilityDetails) {
        this.eligibilityDetails = eligibilityDetails;
    }

    public IfscDetails getIfscDetails() {
        return ifscDetails;
    }

    public void setIfscDetails(IfscDetails ifscDetails) {
        this.ifscDetails = ifscDetails;
    }

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    public void setOfferDetails(OfferDetails offerDetails) {
        this.offerDetails = offerDetails;
    }

    public ValidateOfferDetails getValidateOfferDetails() {
        return validateOfferDetails;
    }

    public void setValidateOfferDetails(ValidateOfferDetails validateOfferDetails) {
        this.validateOfferDetails = validateOfferDetails;
    }

    public ArrayList<SavedPaymentOption> getSavedPaymentOptions() {
        return savedPaymentOptions;
    }

    public void setSavedPaymentOptions(ArrayList<SavedPaymentOption> savedPaymentOptions) {
        this.savedPaymentOptions = savedPaymentOptions;
    }

    public ArrayList<PaymentTile> getTiles() {
        return tiles;
    }

    public void setTiles(ArrayList<PaymentTile> tiles) {
        this.tiles = tiles;
    }

    public List<PaymentCharge> getCcCharges() {
        return ccCharges;
    }

    public List<PaymentCharge> getDcCharges() {
        return dcCharges;
    }

    public GstInfo getGstInfo() {
        return gstInfo;
    }
}
