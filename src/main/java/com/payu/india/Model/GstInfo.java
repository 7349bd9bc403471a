/*
 * Read-only GST percentages held as text, so callers parse them before arithmetic.
 */
package com.payu.india.Model;

/**
 * The GST percentages on credit and debit card charges.
 */
public class GstInfo {

    private String ccGst;
    private String dcGst;

    public String getCcGst() {
        return ccGst;
    }

    public String getDcGst() {
        return dcGst;
    }
}
