package cn.teldero.livesdk;

import cn.teldero.livesdk.SdkEmbeddedSuper;

public abstract class SdkEmbeddedProxy
extends SdkEmbeddedSuper {
}
