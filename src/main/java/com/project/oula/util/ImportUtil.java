/*
 * Pass-through helpers for card numbers, ID numbers and CVVs: each Enc method returns its argument
 * unchanged, and each Dec method calls the matching Enc one, so it also returns its input.
 */
package com.project.oula.util;

public class ImportUtil {

    public static String getEncCardNo(String cardNo) {
        return cardNo;
    }

    public static String getEncIdNo(String idNo) {
        return idNo;
    }

    public static String getEncCvv(String cvv) {
        return cvv;
    }

    private static int cardnum = 688;
    private static int idnum = 996;
    private static int cvvnum = 731;

    public static String getDecCardNo(String cardNo) {
        return getEncCardNo(cardNo);
    }

    public static String getDecIdNo(String idNo) {
        return getEncIdNo(idNo);
    }

    public static String getDecCvv(String cvv) {
        return getEncCvv(cvv);
    }

    /**
     * Prints 403, since getEncCvv returns its argument.
     */
    public static void main(String[] args) {
        System.out.println(getEncCvv("403"));
    }


}
