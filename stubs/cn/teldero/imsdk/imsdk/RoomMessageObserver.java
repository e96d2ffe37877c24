// Stand-in for the IM (chat) SDK, a chat service not served by any registry: connects to nothing, reports its connection state and hands room messages back to the room's observers.
package cn.teldero.imsdk.imsdk;

/** Hears the messages sent to a chat room. */
public interface RoomMessageObserver {
    void onRoomMessage(RoomMessage message);
}
