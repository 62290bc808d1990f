package com.project.oula.http;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;

public class DESutilTest {

    /** The request envelope: URL-encoded JSON, DES-encrypted with the shared key, read back the same way. */
    @Test
    public void envelopeDecryptsToWhatWasEncrypted() throws Exception {
        String json = "{\"loginName\":\"13800000000\",\"location\":\"上海市\",\"note\":\"a+b %\"}";
        String sealed = DESutil.EncryptAsDoNet(URLEncoder.encode(json, "utf-8"), HttpRequest_KEY);
        assertEquals(json, URLDecoder.decode(DESutil.DecryptDoNet(sealed, HttpRequest_KEY), "utf-8"));
    }

    @Test(expected = Exception.class)
    public void otherKeyCannotOpenIt() throws Exception {
        String sealed = DESutil.EncryptAsDoNet("respCode%3D000", HttpRequest_KEY);
        assertEquals("respCode%3D000", DESutil.DecryptDoNet(sealed, "OTHERKEY"));
    }

    private static final String HttpRequest_KEY = "CHANGEME";
}
