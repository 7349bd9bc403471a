/*
 * One cart SKU as sent for offers: its id, name, quantity and amount, with the amount kept as text
 * rather than a number, plus its own autoApply flag. The fields are only set.
 */
package com.payu.paymentparamhelper;

/**
 * One SKU of the cart that an offer applies to.
 */
public class SkuDetail {

    private String skuId;
    private String skuAmount;
    private int quantity;
    private String name;
    private boolean autoApply;

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuAmount(String skuAmount) {
        this.skuAmount = skuAmount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }
}
