/*
 * Mutable tile record filled through setters; the payment type and the title are the parts that
 * can be read back.
 */
package com.payu.india.Model.QuickPay;

/**
 * A recommended payment tile.
 */
public class PaymentTile {

    private String paymentType;
    private String ibiboCode;
    /**
     * action, tag, userInfo and paymentInfo are stored as opaque strings and are not parsed here.
     */
    private String action;
    private String tag;
    private String userInfo;
    private String paymentInfo;
    /**
     * eligibilityCheck defaults to false until its setter runs.
     */
    private boolean eligibilityCheck;
    /**
     * The eligible amount is text, not a number; parse it before comparing it with the order
     * amount.
     */
    private String eligibleAmount;
    private String title;
    private String msg;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setEligibilityCheck(boolean eligibilityCheck) {
        this.eligibilityCheck = eligibilityCheck;
    }

    public void setEligibleAmount(String eligibleAmount) {
        this.eligibleAmount = eligibleAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
