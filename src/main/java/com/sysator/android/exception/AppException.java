/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.sysator.android.exception;

/**
 * Generic application exception.
 */

@SuppressWarnings("serial")
public final class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(final String message) {
        super(message);
    }
}
