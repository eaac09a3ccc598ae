/*
 * Checked exception for failed security operations, carrying either the given message or a fixed
 * default message.
 */
package com.bratarel.utils.security;

public final class SecurityOperationException extends Exception {

    public SecurityOperationException() {
        super("未知错误");
    }

    /**
     * @param message
     */
    public SecurityOperationException(String message) {
        super(message);
    }

}
