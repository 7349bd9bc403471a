/*
 * Pairs one cart SKU with the offers found for it; both fields stay null until their setters run.
 */
package com.payu.india.Model;

import com.payu.paymentparamhelper.SkuDetail;
import java.util.ArrayList;

/**
 * The offers on one SKU.
 */
public class SkuOffer {

    private ArrayList<Offer> offers;
    private SkuDetail skuDetail;

    public void setOffers(ArrayList<Offer> offers) {
        this.offers = offers;
    }

    public void setSkuDetail(SkuDetail skuDetail) {
        this.skuDetail = skuDetail;
    }
}
