/*
 * Converts between bytes and standard Base64 text using the 64-character alphabet and '=' padding.
 * encode packs each 3 bytes into a 24-bit value and emits four 6-bit characters, adding a space
 * after every 15 full groups. decode runs decodeTo into an in-memory stream and skips whitespace
 * before each 4-character group, so text from encode round-trips.
 */
package com.bratarel.common.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编解码器
 * 
 */
public final class Base64Codec {

    /**
     * Index i holds the character for the 6-bit value i; charToValue is its inverse.
     */
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    private static int charToValue(char c) {
        final int value;
        if (c >= 'A' && c <= 'Z') {
            value = c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            value = c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            value = c - '0' + 26 + 26;
        } else {
            switch (c) {
                case '+':
                    value = 62;
                    break;
                case '/':
                    value = 63;
                    break;
                // Padding maps to 0 so that a padded group still forms a full 24-bit value;
                // decodeTo stops at '=' before writing the bytes it would fill.
                case '=':
                    value = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return value;
    }

    /**
     * 将指定的数据按照BASE64算法进行编码 <br/>
     * 
     * 每3个字节组合为24位，分为4个6位的域，每个域从Base64编码表中取得一个字符。
     * 每输出15组字符后插入一个空格。
     * 
     * <p>
     * 不足3个字节的数据在映射的过程中将以‘=’补齐。
     * <p/>
     * 
     * @param data
     * @return 经过编码的字符串
     * @see #decode(String)
     */
    public static String encode(byte data[]) {
        final int len = data.length;
        final StringBuffer buf = new StringBuffer(data.length * 3 / 2);

        int count = 0;
        int i = 0;
        // Consumes only whole 3-byte groups, so afterwards i equals len, len-2 or len-1, which
        // selects the tail case below. For len 5 the loop runs at i=0 and stops at i=3, leaving
        // two bytes.
        for (; i + 2 < len; i += 3) {
            final int slice =
                    ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8)
                            | (data[i + 2] & 0xFF);
            buf.append(ALPHABET[(slice >> 18) & 0x3f]);
            buf.append(ALPHABET[(slice >> 12) & 0x3f]);
            buf.append(ALPHABET[(slice >> 6) & 0x3f]);
            buf.append(ALPHABET[(slice) & 0x3f]);

            // count numbers full groups from 0, so the space follows groups 15, 30 and so on,
            // which is every 60 characters; tail groups are not counted.
            if (count >= 14) {
                buf.append(" ");
                count = 0;
            } else {
                count++;
            }
        }

        // Two leftover bytes give 16 bits, enough for three characters followed by one '='; for
        // example, bytes 0x4D 0x61 become TWE=.
        if (i == len + 0 - 2) {
            final int slice =
                    ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            buf.append(ALPHABET[(slice >> 18) & 0x3f]);
            buf.append(ALPHABET[(slice >> 12) & 0x3f]);
            buf.append(ALPHABET[(slice >> 6) & 0x3f]);
            buf.append("=");

        } else if (i == len + 0 - 1) {
            final int slice = ((data[i] & 0xff) << 16);
            buf.append(ALPHABET[(slice >> 18) & 0x3f]);
            buf.append(ALPHABET[(slice >> 12) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        final int len = s.length();
        while (true) {
            // 跳过每组之前的空白字符
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                return;
            }

            // Needs four characters starting at i; a trailing group shorter than four makes charAt
            // throw StringIndexOutOfBoundsException. A character outside the alphabet makes
            // charToValue throw RuntimeException.
            final int slice =
                    (charToValue(s.charAt(i)) << 18)
                            + (charToValue(s.charAt(i + 1)) << 12)
                            + (charToValue(s.charAt(i + 2)) << 6)
                            + (charToValue(s.charAt(i + 3)));

            out.write((slice >> 16) & 0xff);
            if (s.charAt(i + 2) == '=') {
                return;
            }
            out.write((slice >> 8) & 0xff);
            if (s.charAt(i + 3) == '=') {
                return;
            }
            out.write((slice) & 0xff);
            i += 4;
        }
    }

    /**
     * 
     * <p>
     * Base64的编码方式是将字节序列按每3个转化成4个，不能被3整除的按照规则补‘=’。
     * </p>
     * 
     * @param origin BASE64字符串，各组之间可含空白字符
     * @return 解码后的字节数据
     */
    public static byte[] decode(String origin) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            decodeTo(origin, out);
        } catch (IOException ioe) {
            // The stream is a ByteArrayOutputStream, so this path wraps any IOException in an
            // unchecked exception that has no message.
            throw new RuntimeException();
        }

        final byte[] result = out.toByteArray();

        try {
            out.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }

        return result;
    }

}
