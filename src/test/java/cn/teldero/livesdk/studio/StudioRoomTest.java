package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.studio.LiveStudio;
import cn.teldero.livesdk.studio.StudioTestBase;
import cn.teldero.livesdk.studio.view.LiveStudioView;
import org.junit.Assert;
import org.junit.Test;

public class StudioRoomTest
extends StudioTestBase {
    @Test
    public void openRoom() {
        LiveStudioView room = this.openRoom(0);
        StudioRoomTest.await("the stream playing", () -> this.video() != null && this.video().isPlaying());
        Assert.assertTrue(LiveStudio.hasStudioPlayback());
    }
}
