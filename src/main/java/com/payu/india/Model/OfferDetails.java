/*
 * Mutable offer container filled through setters. Only the list of offers on the whole amount can
 * be read, and it stays null until setOffers runs, so check it before iterating.
 */
package com.payu.india.Model;

import java.util.ArrayList;

/**
 * The offers for a transaction: the offers on the whole amount and those on single SKUs.
 */
public class OfferDetails {

    private boolean userPersonalized;
    private ArrayList<Offer> offers;
    private ArrayList<SkuOffer> skuOffers;

    public void setUserPersonalized(boolean userPersonalized) {
        this.userPersonalized = userPersonalized;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<Offer> offers) {
        this.offers = offers;
    }

    public void setSkuOffers(ArrayList<SkuOffer> skuOffers) {
        this.skuOffers = skuOffers;
    }
}
