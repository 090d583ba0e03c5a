/*
 * Big-endian shorts in byte arrays (the chat frames' length prefix).
 */
package connection;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static short readShort(byte[] bytes, int offset) {
        return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }

    public static void writeShort(short value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }
}
