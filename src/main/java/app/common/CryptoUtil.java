/*
 * What the guild API requests are sealed with: a random request id, an xor of the body with the
 * app key's bytes, and the MD5 signature of the body and the request id.
 */
package app.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Each byte xor'ed with the key's UTF-8 bytes, the key repeated over the data. */
    public static byte[] xorBytes(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /** Lower-case hex MD5 of the data followed by the UTF-8 bytes of nid. */
    public static String md5Hex(byte[] data, String nid) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            md.update(nid.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
