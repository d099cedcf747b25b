/*
 * Hashes text or bytes with MessageDigest MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters. Null text hashes as the empty string, encoded with the platform default charset. If
 * the digest cannot be computed, the error is logged and null is returned.
 */
package com.bellatro.android.util;

import java.security.MessageDigest;

public final class MD5 {

    public static String getMD5(String text) {
        return getMD5((text != null ? text : "").getBytes());
    }

    public static String getMD5(byte[] buffer) {
        String result = null;
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buffer);
            byte[] bytes = md5.digest();
            char[] buf = new char[bytes.length * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte byteValue = bytes[i];
                // The byte is sign-extended before the unsigned shift, and the mask keeps only the
                // high nibble: byte 0xA3 gives 'a' here and '3' on the next line.
                buf[k++] = hex[byteValue >>> 4 & 0xf];
                buf[k++] = hex[byteValue & 0xf];
            }
            result = new String(buf);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return result;
    }
}
