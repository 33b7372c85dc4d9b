package com.github.melvono;

@SuppressWarnings("unused")
public class ErrnoException extends Exception {
    /**
     * Numeric error code carried alongside the message text.
     */
    public final int errno;

    public ErrnoException(int error_no, String message) {
        super(message);
        errno = error_no;
    }
}
