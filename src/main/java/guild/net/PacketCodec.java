/*
 * Wraps a payload in a frame and unwraps it again: encode puts the payload length ahead of the
 * bytes as a short, and decode reads that length back and copies out the payload.
 */
package guild.net;

import connection.ByteUtils;

// Packets are framed with a 2-byte length prefix.
public abstract class PacketCodec {
    public static String defaultHost = "chat-gateway.example";

    public static byte[] decode(byte[] packet) {
        // Masking with 0xFFFF reads the prefix as unsigned, so lengths run from 0 to 65535, and
        // any bytes after that many are left for the caller.
        int packetLength = ByteUtils.readShort(packet, 0) & 0xFFFF;
        byte[] bytes = new byte[packetLength];
        System.arraycopy(packet, 2, bytes, 0, packetLength);
        return bytes;
    }

    public static byte[] encode(byte[] packageData) {
        byte[] bytes = new byte[packageData.length + 2];
        ByteUtils.writeShort((short) packageData.length, bytes, 0);
        System.arraycopy(packageData, 0, bytes, 2, packageData.length);
        return bytes;
    }
}
