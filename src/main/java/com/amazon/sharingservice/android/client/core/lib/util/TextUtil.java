/*
 * Collects a stream's bytes in memory in 4096-byte chunks and decodes them once at the end.
 */
package com.amazon.sharingservice.android.client.core.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers.
 */
public class TextUtil {
    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is not closed.
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        // Decoding only after every byte is gathered keeps intact any multi-byte UTF-8 character
        // whose bytes were split across two reads.
        return bytes.toString("UTF-8");
    }
}
