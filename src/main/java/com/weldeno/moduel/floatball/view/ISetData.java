/*
 * Implemented by content views that take push data; FloatBallLayout calls setData before inflating
 * them.
 */
package com.weldeno.moduel.floatball.view;

public interface ISetData {

    public void setData(FloatPushData pushData);

}
