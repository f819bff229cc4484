/*
 * Callback that receives one value of type T.
 */
package org.quadarix.gnotes.adapter;

public interface ValueCallback<T> {
    void onValue(T value);
}
