/*
 * A no-argument task that returns a T, with no checked exceptions.
 */
package com.welnodor.taflib.interfaces;

public interface Callable<T> {
    T call();
}
