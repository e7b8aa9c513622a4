/*
 * Checked exception holding only a message; DMVPhoneModel builds one from the answer's msg.
 */
package com.veltebex.vphone.exception;

/**
 * An SDK error, with the platform's message.
 */
public class DMException extends Exception {
    public DMException(String message) {
        super(message);
    }
}
