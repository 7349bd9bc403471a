/*
 * Per-SKU counterpart of ValidateOfferDetails: one SKU with its offers, its discount totals and
 * whether validation passed for it. Unlike com.payu.india.Model.SkuOffer, it adds discountDetail
 * and valid, and valid stays false until set.
 */
package com.payu.india.Model.validateOffer;

import com.payu.india.Model.Offer;
import com.payu.paymentparamhelper.DiscountDetail;
import com.payu.paymentparamhelper.SkuDetail;
import java.util.List;

/**
 * The outcome of validating the offers on one SKU.
 */
public class SkuOffer {

    private DiscountDetail discountDetail;
    private SkuDetail skuDetail;
    private boolean valid;
    private List<Offer> offers;

    public void setDiscountDetail(DiscountDetail discountDetail) {
        this.discountDetail = discountDetail;
    }

    public void setSkuDetail(SkuDetail skuDetail) {
        this.skuDetail = skuDetail;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }
}
