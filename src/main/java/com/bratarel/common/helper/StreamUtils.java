/*
 * copy moves all bytes from one stream to another in 4096-byte chunks and neither closes nor
 * flushes either stream. closeQuietly closes an output stream and ignores both null and
 * IOException.
 */
package com.bratarel.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具类
 * 
 */
public final class StreamUtils {

    /**
     * 将输入流的内容全部拷贝到输出流
     * 
     * @param in
     * @param out
     * @return 拷贝的字节数，超过int范围时返回-1
     * @throws IOException
     */
    public static int copy(InputStream in, OutputStream out)
            throws IOException {
        long result = 0;

        final byte[] buffer = new byte[1024 * 4];

        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            result += n;
        }

        // The total is kept in a long, so a copy past 2147483647 bytes still completes; only the
        // return value signals this, with -1.
        if (result > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) result;
        }
    }

    /**
     * 安静的关闭流
     * 
     * @param output
     */
    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

}
