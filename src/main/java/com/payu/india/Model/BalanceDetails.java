/*
 * Mutable holder that a task fills through setters; only the balance has a getter.
 */
package com.payu.india.Model;

/**
 * The balance of a card.
 */
public class BalanceDetails {

    private String cardNumber;
    /**
     * Held as a String, not a number, so callers parse it before comparing or adding.
     */
    private String cardBalance;
    private String cardName;
    private String message;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
