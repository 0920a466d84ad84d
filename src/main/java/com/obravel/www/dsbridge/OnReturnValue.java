/*
 * Single-method callback that receives a returned value of type T.
 */
package com.obravel.www.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
