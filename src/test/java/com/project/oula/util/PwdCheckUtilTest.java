package com.project.oula.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PwdCheckUtilTest {

    /** Pay password (6 digits): repeated or consecutive digits are refused. */
    @Test
    public void payPasswordRefusesRepeatedAndSequentialDigits() {
        assertFalse(PwdCheckUtil.isPaySimple("111111"));
        assertFalse(PwdCheckUtil.isPaySimple("123456"));
        assertFalse(PwdCheckUtil.isPaySimple("654321"));
        assertTrue(PwdCheckUtil.isPaySimple("135790"));
        assertTrue(PwdCheckUtil.isPaySimple("112358"));
    }

    /** Login password (register/change): the digit part must not be simple and letters and digits are both needed. */
    @Test
    public void loginPasswordNeedsLettersAndNonTrivialDigits() {
        assertFalse(PwdCheckUtil.isPaySimple("abcd1234"));
        assertTrue(PwdCheckUtil.isPaySimple("abcd1397"));
        assertTrue(PwdCheckUtil.isPaySimple("abcdefg1"));
        assertTrue(PwdCheckUtil.isLetterDigit("abcd1397"));
        assertFalse(PwdCheckUtil.isLetterDigit("abcdefgh"));
        assertFalse(PwdCheckUtil.isLetterDigit("13972468"));
    }
}
