// Stand-in for the IM (chat) SDK, a chat service not served by any registry: connects to nothing, reports its connection state and hands room messages back to the room's observers.
package cn.teldero.imsdk.imsdk;

public class RoomMessage {
    public long sender;
    public long receiver;
    public String content;
    public long timestamp;

    public String toString() {
        return "RoomMessage{sender=" + this.sender + ", receiver=" + this.receiver + ", content=" + this.content + ", timestamp=" + this.timestamp + "}";
    }
}
