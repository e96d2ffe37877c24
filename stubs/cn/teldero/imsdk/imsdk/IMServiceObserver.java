// Stand-in for the IM (chat) SDK, a chat service not served by any registry: connects to nothing, reports its connection state and hands room messages back to the room's observers.
package cn.teldero.imsdk.imsdk;

/** Hears the IM service's connection state changes. */
public interface IMServiceObserver {
    void onConnectState(IMService.ConnectState state);
}
