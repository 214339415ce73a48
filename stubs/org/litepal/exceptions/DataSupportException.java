/*
 * Stand-in for LitePal (org.litepal): the error of a failed database operation.
 */
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {
    public DataSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
