/*
 * Holds a bank name and its line number as a serializable pair of strings, set by the constructor
 * and changeable through setters. Neither value is checked or trimmed, so null or empty strings
 * are kept as given.
 */
package com.evtevia.view.bean;

import java.io.Serializable;

public class QueryBean2 implements Serializable{

    private String bankAddress;//银行名
    private String line_number;//行号

    /**
     * Arguments are the name first, then the line number; both are String, so swapping them still
     * compiles.
     */
    public QueryBean2(String bankAddress, String line_number) {
        this.bankAddress = bankAddress;
        this.line_number = line_number;
    }

    @Override
    public String toString() {
        // A null field is printed as 'null', which looks the same as the four-letter string.
        return "QueryBean{" +
                "bankAddress='" + bankAddress + '\'' +
                ", line_number='" + line_number + '\'' +
                '}';
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getLine_number() {
        return line_number;
    }

    public void setLine_number(String line_number) {
        this.line_number = line_number;
    }
}
