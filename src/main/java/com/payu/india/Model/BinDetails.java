/*
 * Mutable record of a BIN lookup result, filled through setters. The issuing bank, category and
 * card type can be read back. The boolean capability flags stay false, and the strings null, until
 * their setters run.
 */
package com.payu.india.Model;

/**
 * What the gateway knows of a card from its BIN.
 */
public class BinDetails {

    private String issuingBank;
    private String bin;
    private String category;
    private String cardType;
    /**
     * These flags default to false whenever the setter is never called.
     */
    private boolean zeroRedirectSupported;
    private boolean otpOnTheFly;
    private boolean atmPinCard;
    private boolean siSupported;
    private String pgId;
    private boolean domestic;
    /**
     * Fee and GST are kept as text and are null unless set; parse them before any arithmetic.
     */
    private String convenienceFee;
    private String gst;
    private String bankCode;
    private boolean binLevel;

    /**
     * Returns whatever setIssuingBank stored, or null if it never ran.
     */
    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Raw card type text; unlike the checkout's CardType enum, nothing here checks it.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setZeroRedirectSupported(boolean zeroRedirectSupported) {
        this.zeroRedirectSupported = zeroRedirectSupported;
    }

    public void setOtpOnTheFly(boolean otpOnTheFly) {
        this.otpOnTheFly = otpOnTheFly;
    }

    public void setAtmPinCard(boolean atmPinCard) {
        this.atmPinCard = atmPinCard;
    }

    public void setSiSupported(boolean siSupported) {
        this.siSupported = siSupported;
    }

    public void setPgId(String pgId) {
        this.pgId = pgId;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public void setConvenienceFee(String convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBinLevel(boolean binLevel) {
        this.binLevel = binLevel;
    }
}
