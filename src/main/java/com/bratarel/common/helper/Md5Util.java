/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null when MD5
 * is unavailable.
 */
package com.bratarel.common.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5算法工具类
 * 
 * 
 */
public final class Md5Util {

    public static String md5Hex(String password) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(password.getBytes());
            byte[] rt = algorithm.digest();
            String md5 = "";
            for (int i = 0; i < rt.length; i++) {
                int rd = rt[i];
                // Maps a signed byte to 0..255, so -1 becomes 255 (ff); values below 16 get a
                // leading 0 through string concatenation, so 10 becomes 0a.
                if (rd < 0) {
                    rd = 256 + rd;
                }
                md5 += rd < 16 ? 0 + Integer.toHexString(rd)
                        : Integer.toHexString(rd);
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    static final byte[] PADDING = new byte[64];
    static {
        // initialize the padding buffer with '0x80'
        PADDING[0] = (byte) 0x80;
    }
}
