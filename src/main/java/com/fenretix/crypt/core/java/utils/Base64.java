package com.fenretix.crypt.core.java.utils;

/** Base64 编码（标准字母表，不换行） */
public final class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
