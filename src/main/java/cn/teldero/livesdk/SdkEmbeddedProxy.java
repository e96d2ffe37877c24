package cn.teldero.livesdk;

/**
 * Intermediate layer between SdkEmbeddedSuper and YZLiveEmbeddedV1; it adds nothing of its own.
 */
public abstract class SdkEmbeddedProxy extends SdkEmbeddedSuper {
}
