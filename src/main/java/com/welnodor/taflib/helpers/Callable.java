/*
 * Declares a single no-argument call that returns a T.
 */
package com.welnodor.taflib.helpers;

public interface Callable<T> {
    public T call();
}
