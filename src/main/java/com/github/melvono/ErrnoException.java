/*
 * Checked exception that carries a numeric error code alongside its message.
 */
package com.github.melvono;

@SuppressWarnings("unused")
public class ErrnoException extends Exception {
    public final int errno;

    public ErrnoException(int errno, String message) {
        super(message);
        this.errno = errno;
    }
}
