// Stand-in for the IM (chat) SDK, a chat service not served by any registry: connects to nothing, reports its connection state and hands room messages back to the room's observers.
package cn.teldero.imsdk.imsdk;

/** Hears system messages (a JSON text) sent by the IM service. */
public interface SystemMessageObserver {
    void onSystemMessage(String message);
}
