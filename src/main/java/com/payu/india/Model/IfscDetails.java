/*
 * Mutable record of an IFSC lookup answer, filled through setters. The bank and the branch can be
 * read back, and any field whose setter never runs stays null.
 */
package com.payu.india.Model;

/**
 * The bank branch that an IFSC code names.
 */
public class IfscDetails {

    private String bank;
    private String city;
    /**
     * The code that this record describes, as setIfsc stored it; its format is not checked here.
     */
    private String ifsc;
    private String micr;
    private String state;
    private String branch;
    private String office;
    private String address;
    private String contact;
    private String district;

    /**
     * Returns null until setBank runs; use it with getBranch to name the branch.
     */
    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setMicr(String micr) {
        this.micr = micr;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
