/*
 * Generic callback that receives one value of type T through getData.
 */
package com.weldeno.internal;

public interface IGetData<T> {

    void getData(T data);

}
