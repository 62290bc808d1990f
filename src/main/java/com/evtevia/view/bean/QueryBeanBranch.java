/*
 * Carries a bank's name, code and finance area code as three independent strings in a serializable
 * holder. It has a full-argument constructor, getter and setter pairs, and a toString that prints
 * all three fields. Nothing is validated or derived, so the object is plain mutable state.
 */
package com.evtevia.view.bean;

import java.io.Serializable;

public class QueryBeanBranch implements Serializable {


    private String bankName;
    private String bankCode;
    private String financeAreaCod;

    /**
     * Parameters come in the order name, code, area code, matching the fields. All are String, so
     * a mix-up is not caught at compile time.
     */
    public QueryBeanBranch(String bankName, String bankCode, String financeAreaCod) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.financeAreaCod = financeAreaCod;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getFinanceAreaCod() {
        return financeAreaCod;
    }

    public void setFinanceAreaCod(String financeAreaCod) {
        this.financeAreaCod = financeAreaCod;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each in single quotes, for example bankName='A',
        // bankCode='B'.
        return "QueryBean{" +
                "bankName='" + bankName + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", financeAreaCod='" + financeAreaCod + '\'' +
                '}';
    }
}
