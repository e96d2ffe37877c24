/*
 * Generic callback that receives one value of type T.
 */
package com.weldeno.moduel.web.js;

public interface OnReturnValue<T> {
    void onValue(T value);
}
