/*
 * Groups an offer's card eligibility into a bank part and a network part; each stays null until
 * set.
 */
package com.payu.india.Model;

/**
 * The cards that an offer holds for, by bank and by network.
 */
public class CardOptions {

    private CardBanks banks;
    private CardNetworks networks;

    public void setBanks(CardBanks banks) {
        this.banks = banks;
    }

    public void setNetworks(CardNetworks networks) {
        this.networks = networks;
    }
}
