/*
 * Unchecked exception carrying a message; only this package can construct it.
 */
package com.zenvibex.minuum.analytics.usage;

public class StorageException extends RuntimeException {

    StorageException(String s) {
        super(s);
    }

}
