/*
 * Contract for turning a thread and a throwable into one text description.
 */
package com.zenvibex.minuum.analytics.ga;

public interface ThrowableDescriber {

    public abstract String describe(Thread t, Throwable e);

}
