package com.evtevia.view.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

    /** Passwords and chkValue go to the server as 32-character lowercase hex MD5 of the UTF-8 text. */
    @Test
    public void lowercaseHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
        assertEquals("e94e8bd35fc8144f38fd1ebc1f81ab36", MD5Util.md5("上海"));
    }
}
