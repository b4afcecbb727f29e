/*
 * Single-method callback that hands a value of type T to the listener.
 */
package com.brimevex.water.interfaces;

public interface OnDialogCallback<T> {
    void onClick(T t);
}
