/*
 * Holds channel fee settings like TdFei but without a ZS value, as eleven mutable strings. No
 * value is parsed, checked or related to another. Rates, flags and min and max amounts stay
 * exactly as given, including null. toString prints every field.
 */
package com.evtevia.view.bean;

import java.io.Serializable;

public class TdFei3 implements Serializable {

    private String fee;
    private String channelName;
    private String accountType;
    private String channelD0Rate;
    private String channelRate;
    private String isOn;
    private String type;
    /**
     * minAmt and maxAmt are text; nothing here requires minAmt to be at most maxAmt or either to
     * be a number.
     */
    private String minAmt;
    private String maxAmt;
    private String channelT5Rate;//T5费率
    private String isWork;//是否启用T5

    /**
     * The parameter order is isWork, fee and channelT5Rate, then channelName through maxAmt, which
     * differs from the field order. All eleven are String, so a swapped argument compiles and
     * silently fills the wrong field. Compared with the TdFei constructor, the ZS argument is
     * dropped and the rest keep the same sequence.
     */
    public TdFei3(String isWork, String fee, String channelT5Rate, String channelName, String accountType,
                  String channelD0Rate, String channelRate, String isOn, String type, String minAmt, String maxAmt) {
        this.fee = fee;
        this.isWork = isWork;
        this.channelT5Rate = channelT5Rate;
        this.channelName = channelName;
        this.accountType = accountType;
        this.channelD0Rate = channelD0Rate;
        this.channelRate = channelRate;
        this.isOn = isOn;
        this.type = type;
        this.minAmt = minAmt;
        this.maxAmt = maxAmt;
    }

    @Override
    public String toString() {
        // Fields print in declaration order in single quotes, so isWork and channelT5Rate come
        // last even though they come first in the constructor.
        return "TdFei{" +
                "fee='" + fee + '\'' +
                ", channelName='" + channelName + '\'' +
                ", accountType='" + accountType + '\'' +
                ", channelD0Rate='" + channelD0Rate + '\'' +
                ", channelRate='" + channelRate + '\'' +
                ", isOn='" + isOn + '\'' +
                ", type='" + type + '\'' +
                ", minAmt='" + minAmt + '\'' +
                ", maxAmt='" + maxAmt + '\'' +
                ", channelT5Rate='" + channelT5Rate + '\'' +
                ", isWork='" + isWork + '\'' +
                '}';
    }


    /**
     * Each getter returns the stored reference and each setter replaces it with no check, so
     * values such as isWork can be changed independently of channelT5Rate.
     */
    public String getIsWork() {
        return isWork;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public String getChannelT5Rate() {
        return channelT5Rate;
    }

    public void setChannelT5Rate(String channelT5Rate) {
        this.channelT5Rate = channelT5Rate;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getChannelD0Rate() {
        return channelD0Rate;
    }

    public void setChannelD0Rate(String channelD0Rate) {
        this.channelD0Rate = channelD0Rate;
    }

    public String getChannelRate() {
        return channelRate;
    }

    public void setChannelRate(String channelRate) {
        this.channelRate = channelRate;
    }

    public String getIsOn() {
        return isOn;
    }

    public void setIsOn(String isOn) {
        this.isOn = isOn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinAmt() {
        return minAmt;
    }

    public void setMinAmt(String minAmt) {
        this.minAmt = minAmt;
    }

    public String getMaxAmt() {
        return maxAmt;
    }

    public void setMaxAmt(String maxAmt) {
        this.maxAmt = maxAmt;
    }
}
