/*
 * Exposes native security routines from the BratarelSecurity library, which is loaded when the
 * class is initialized, and wraps two of them in checked Java calls. securityOperation sends data
 * to nativeEncrypt or nativeDecrypt and turns their two-element result, an error code followed by
 * a payload or message, into a return value or a SecurityOperationException. base64Decode guards
 * Base64Codec.decode against null and empty input.
 */
package com.bratarel.utils.security;

import android.text.TextUtils;

import com.bratarel.common.helper.Base64Codec;

/**
 * 描述：路路由加解密通用操作类
 */
public class BratarelSecurityUtils {
    
    /** 操作类型-加密 */
    public static final int SECURITY_OPERATION_ENCRYPT = 0;
    /** 操作类型-解密 */
    public static final int SECURITY_OPERATION_DECRYPT = 1;
    
    static {
        try {
            System.loadLibrary("BratarelSecurity");
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * These methods have no Java body; each call goes to the native library, so the load above
     * must have succeeded first.
     */
    public static native byte[] EncryptData(final byte[] origin);
    
    public static native String DecryptData(final String encrypted);
    
    
    /**
     * 描述：获取md5码
     * @param entity
     * @param key
     * @return
     */
    public static native String getMD5ByEntity(final Object entity, final int key);
    
    /**
     * 描述：获取解密KEY
     * @param type
     * @return
     */
    public static native String getDecrptKey(final int type);
    
    /**
     * 描述：发送验证码签名
     * @param phone
     * @param memberId
     * @return
     */
    public static native String getVerifiedCodeSign(final String phone,
                                                     final String memberId);
    
    /**
     * 描述：注册签名
     * @param phone
     * @param memberId
     * @param pwd
     * @return
     */
    public static native String getRegisterSign(final String phone,
                                                 final String memberId,
                                                 final String pwd);
    
    /**
     * 描述：获取路路由签名
     * @param data
     * @return
     */
    public static native String getSign(final String data, final int isLoginSign);

    /**
     * 描述：加密
     * @param data
     * @return
     */
    public static native String[] nativeEncrypt(final String data, final int nastringfactor, final Object obj);

    /**
     * 描述：解密
     * @param data
     * @return
     */
    public static native String[] nativeDecrypt(final String data, final int nastringfactor);

    public static String securityOperation(final String type, final int securityOperation, final int extra,
            final Object obj) throws SecurityOperationException {

        // Runs only when assertions are enabled; the else branch below rejects other values in any
        // case.
        assert (securityOperation == SECURITY_OPERATION_ENCRYPT || securityOperation == SECURITY_OPERATION_DECRYPT);

        String[] result = null;

        if (securityOperation == SECURITY_OPERATION_ENCRYPT) {
            result = nativeEncrypt(type, extra, obj);
        } else if (SECURITY_OPERATION_DECRYPT == securityOperation) {
            // Decryption upper-cases the input first, while encryption passes the type argument
            // and obj through unchanged.
            result = nativeDecrypt(type.toUpperCase(), extra);
        } else {
            throw new SecurityOperationException("非法的操作类型");
        }

        if (result == null || result.length < 2) {
            throw new SecurityOperationException("返回的数据格式错误");
        }

        // result[0] must parse as an integer: {"0", "abc"} returns abc, {"3", "bad"} throws with
        // the message bad, and {"x", ...} throws with the parse error's message.
        try {
            final int errcode = Integer.parseInt(result[0]);
            if (errcode == 0) {
                return result[1];
            } else {
                throw new SecurityOperationException(result[1]);
            }
        } catch (NumberFormatException e) {
            throw new SecurityOperationException(e.getMessage());
        }

    }

    /**
     * 空字符串时返回null，否则进行base64解码
     * @param origin
     * @return
     */
    public static byte[] base64Decode(String origin) {
        // TextUtils.isEmpty treats null and "" alike, so both return null instead of an empty
        // array.
        if (!TextUtils.isEmpty(origin)) {
            return Base64Codec.decode(origin);
        } else {
            return null;
        }
    }

}
