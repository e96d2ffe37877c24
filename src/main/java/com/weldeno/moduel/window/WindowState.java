/*
 * Passes phone-binding and real-name-auth change events to the two listeners given to setListener,
 * calling getData with null for each event. An event that arrives with no listener set is dropped.
 * At logout the singleton clears both listeners and itself, so the next getInstance creates a new
 * instance that registers again.
 */
package com.weldeno.moduel.window;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;

/**
 * 记录小窗口手机绑定状态、实名认证状态
 */
public class WindowState implements IDispose {
    static WindowState instance;
    IGetData phoneBoundListener;
    IGetData authListener;

    public static WindowState getInstance(){
        if(instance == null){
            instance = new WindowState();
        }
        return instance;
    }

    private WindowState(){
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * Both listeners are replaced together, so passing null clears that event's listener.
     */
    public void setListener(IGetData phoneBoundListener, IGetData authListener){
        this.phoneBoundListener = phoneBoundListener;
        this.authListener = authListener;
    }

    public void phoneBoundChanged(){
        if(phoneBoundListener != null){
            phoneBoundListener.getData(null);
        }
    }

    public void authChanged(){
        if(authListener != null){
            authListener.getData(null);
        }
    }

    @Override
    public void dispose() {
        phoneBoundListener = null;
        authListener = null;
        instance = null;
    }
}
