/*
 * Decompiled with CFR 0.152.
 */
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
