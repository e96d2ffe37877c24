package cn.teldero.livesdk.studio.view;

import cn.teldero.livesdk.studio.ILiveStudioLand;

/**
 * A studio view part that registers its own observer on the live studio it is shown for.
 */
public interface IStudioObserver {
    void subscribeLiveStudio(ILiveStudioLand liveStudioLand);
}
