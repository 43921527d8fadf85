/*
 * A callback with one no-argument hook for signalling completion.
 */
package com.qualalio.gongyiguo.base;

public interface CompletionListener {

    public abstract void onComplete();
}
