/*
 * Converts bytes to standard Base64 text with = padding and back. encode packs each 3-byte group
 * into four 6-bit indexes into charTab, and decode maps each character back with decode(char) and
 * unpacks 4-character groups.
 */
package com.project.oula.http;

import java.io.ByteArrayOutputStream;

public class Base64 {
    static final char[] charTab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length, null).toString();
    }

    public static StringBuffer encode(byte[] bytes, int offset, int length, StringBuffer buffer) {
        if (buffer == null)
            buffer = new StringBuffer(3 * bytes.length / 2);
        // end is the last start index of a full 3-byte group; for length 0 nothing at all is
        // appended.
        int end = offset + length - 3;
        int i = offset;
        for (; i <= end; i += 3) {
            // Three bytes form 24 bits cut into four 6-bit slices, e.g. 0x4D 0x61 0x6E gives 19,
            // 22, 5, 46, which is "TWFu".
            int n = (0xFF & bytes[i]) << 16 | (0xFF & bytes[(i + 1)]) << 8 | bytes[(i + 2)] & 0xFF;
            buffer.append(charTab[(0x3F & n >> 18)]);
            buffer.append(charTab[(0x3F & n >> 12)]);
            buffer.append(charTab[(0x3F & n >> 6)]);
            buffer.append(charTab[(n & 0x3F)]);
        }
        // One or two leftover bytes are zero-filled and closed with "=" or "==", keeping the
        // output a multiple of four characters.
        if (i == offset + length - 2) {
            int n = (0xFF & bytes[i]) << 16 | (0xFF & bytes[(i + 1)]) << 8;
            buffer.append(charTab[(0x3F & n >> 18)]);
            buffer.append(charTab[(0x3F & n >> 12)]);
            buffer.append(charTab[(0x3F & n >> 6)]);
            buffer.append("=");
        } else {
            int last = offset + length - 1;
            if (i == last) {
                int n = (0xFF & bytes[i]) << 16;
                buffer.append(charTab[(0x3F & n >> 18)]);
                buffer.append(charTab[(n >> 12 & 0x3F)]);
                buffer.append("==");
            }
        }
        return buffer;
    }

    public static int decode(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c - 'A';
        if ((c >= 'a') && (c <= 'z'))
            return 26 + (c - 'a');
        if ((c >= '0') && (c <= '9'))
            return 52 + (c - '0');
        switch (c) {
            default:
                throw new RuntimeException("unexpected code: " + c);
            case '+':
                return 62;
            case '/':
                return 63;
            // '=' yields 0, so padding adds no bits to the group.
            case '=':
        }
        return 0;
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        decode(s, stream);
        return stream.toByteArray();
    }

    public static void decode(String s, ByteArrayOutputStream stream) {
        int length = s.length();
        int i = 0;
        while (true) {
            // skip whitespace and control characters between groups
            while (i < length && s.charAt(i) <= ' ')
                i++;
            if (i == length)
                return;
            // Needs four characters from i; a shorter tail makes charAt throw, and whitespace is
            // skipped only between groups, never inside one.
            int n = (decode(s.charAt(i)) << 18) + (decode(s.charAt(i + 1)) << 12) + (decode(s.charAt(i + 2)) << 6) + decode(s.charAt(i + 3));
            stream.write(0xFF & n >> 16);
            // Stops after the first padded group, ignoring any later text; "TWE=" yields 0x4D
            // 0x61.
            if (s.charAt(i + 2) == '=')
                return;
            stream.write(0xFF & n >> 8);
            if (s.charAt(i + 3) == '=')
                return;
            stream.write(n & 0xFF);
            i += 4;
        }
    }
}
