package cn.teldero.livesdk.common.listener;

import java.io.Serializable;

public interface NetStateChangeListener
extends Serializable {
    public void onNetStateChange(boolean var1);
}
