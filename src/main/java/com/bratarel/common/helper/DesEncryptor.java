/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using a key and IV fetched from the
 * native security library. It returns the ciphertext as Base64Codec text, or null if any
 * cryptographic step throws.
 */
package com.bratarel.common.helper;

import com.bratarel.utils.security.BratarelSecurityUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：DES算法加密处理类
 */
public final class DesEncryptor {

    private static byte[] IV = BratarelSecurityUtils.getDecrptKey(0).getBytes();

    public static String encrypt(String text) {
        String encryptText = null;

        // text must be non-null, since trim runs outside the try; the key is fetched again when it
        // is null or when the text is blank.
        if (key == null || text.trim().length() == 0) {
            key = BratarelSecurityUtils.getDecrptKey(1);
        }

        try {
            if (IV == null || IV.length <= 0) {
                IV = BratarelSecurityUtils.getDecrptKey(0).getBytes();
            }

            IvParameterSpec iv = new IvParameterSpec(IV);

            // 创建DES密钥
            SecretKeySpec mykey = null;

            mykey = new SecretKeySpec(key.getBytes(), "DES");
            // 进行加密
            Cipher cp = null;

            cp = Cipher.getInstance("DES/CBC/PKCS5Padding");

            cp.init(Cipher.ENCRYPT_MODE, mykey, iv);

            // 取得加密后的字节数据
            byte[] data = cp.doFinal(text.getBytes());

            encryptText = Base64Codec.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptText;
    }

    private static String key = BratarelSecurityUtils.getDecrptKey(1);

}
