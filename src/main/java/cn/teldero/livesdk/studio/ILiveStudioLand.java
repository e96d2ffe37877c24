package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.studio.util.StudioObserver;

/**
 * The side of a live studio its views talk to: observing studio changes and toggling the barrage.
 */
public interface ILiveStudioLand {
    void subscribe(StudioObserver observer);

    void closeBarrage();

    void showBarrage();
}
