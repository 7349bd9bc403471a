/*
 * Mutable record of one saved option, filled through setters. Its getters line up with the
 * checkout's SavedCardOption and PaymentOption fields of like names: bank down, token flag,
 * payment mode, credentials and phone number. The calls must come in order: an OtpRequest yields
 * the uuid, a VerifyOtpRequest with that uuid yields the token, and a QuickPayEventRequest with
 * that token returns these records.
 */
package com.payu.india.Model.QuickPay;

/**
 * A payment option that the user saved: a card (payment mode "cc" or "dc"), a bank, a UPI id, a
 * BNPL account or a wallet.
 */
public class SavedPaymentOption {

    private String pgId;
    private String pgTitle;
    private String pgDetails;
    private String ibiboCode;
    private String userCredentials;
    private boolean pgDisplay;
    /**
     * pgUp defaults to false until setPgUp runs.
     */
    private boolean pgUp;
    /**
     * tokenTxn defaults to false until setTokenTxn runs.
     */
    private boolean tokenTxn;
    private String phoneNumber;
    private String paymentMode;
    /**
     * token and cardRef have no setters here and may be null. PaymentUtils.getCardTypeFor takes a
     * non-null Kotlin String, so check cardRef for null before passing it, or the call throws.
     */
    private String token;
    private String cardRef;

    public void setPgId(String pgId) {
        this.pgId = pgId;
    }

    /** The option's title; a card's is its bank and masked number, "HDFC-411111XXXXXX1111". */
    public String getPgTitle() {
        return pgTitle;
    }

    public void setPgTitle(String pgTitle) {
        this.pgTitle = pgTitle;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    public void setPgDisplay(boolean pgDisplay) {
        this.pgDisplay = pgDisplay;
    }

    public void setPgUp(boolean pgUp) {
        this.pgUp = pgUp;
    }

    /** The option's bank is down when its gateway is not up. */
    public boolean isBankDown() {
        // Example: pgUp true gives false; pgUp false, or never set, gives true.
        return !pgUp;
    }

    public boolean isTokenTxn() {
        return tokenTxn;
    }

    public void setTokenTxn(boolean tokenTxn) {
        this.tokenTxn = tokenTxn;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** "cc", "dc", "nb", "upi", "bnpl" or "cashcard": a card's is its type. */
    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /** Read by the checkout; the quick pay answer does not carry it. */
    public String getToken() {
        return token;
    }

    /** Read by the checkout; the quick pay answer does not carry it. */
    public String getCardRef() {
        return cardRef;
    }
}
