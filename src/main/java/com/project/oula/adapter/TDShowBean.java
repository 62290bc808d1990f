/*
 * Serializable value object holding a name, two amount limits and a dx value, all as strings set
 * through the constructor or setters. No parsing or range checks are done, so nothing ensures the
 * values are numbers or that minAmt is below manAmt. toString renders all four fields in a
 * brace-delimited form.
 */
package com.project.oula.adapter;

import java.io.Serializable;

public class TDShowBean implements Serializable {

    private String minAmt;//下面限制
    private String manAmt;//上面限制
    private String name;
    private String dx;

    public TDShowBean(String minAmt, String manAmt, String name, String dx) {
        this.minAmt = minAmt;
        this.manAmt = manAmt;
        this.name = name;
        this.dx = dx;
    }

    public String getDx() {
        return dx;
    }

    public void setDx(String dx) {
        this.dx = dx;
    }

    public void setManAmt(String manAmt) {
        this.manAmt = manAmt;
    }

    public void setMinAmt(String minAmt) {
        this.minAmt = minAmt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManAmt() {
        return manAmt;
    }

    public String getMinAmt() {
        return minAmt;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "{" +
                "minAmt='" + minAmt + '\'' +
                ", manAmt='" + manAmt + '\'' +
                ", name='" + name + '\'' +
                ", dx='" + dx + '\'' +
                '}';
    }
}
