/*
 * Two logging calls, each returning an int status to the caller.
 */
package com.zenvibex.core.util;

public interface Logger {
    int debug(String message);

    int warn(Object... items);
}
