/*
 * Gzip for guild API request bodies; only bodies past a size are worth compressing.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
    private static final int MIN_SIZE = 1024;

    private GzipUtil() {
    }

    public static boolean shouldCompress(byte[] data) {
        return data != null && data.length > MIN_SIZE;
    }

    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }
}
