package tms.tw.mjpgkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JPEG frames of a multipart MJPEG stream: each frame runs from the JPEG start marker
 * (FF D8) to the end marker (FF D9); the part boundaries and headers between frames are skipped.
 */
public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        // The buffer keeps the one-byte read() calls below from each reaching the wrapped stream.
        super(new BufferedInputStream(in));
    }

    /** Reads the next frame; throws EOFException at the end of the stream. */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int prev = 0, cur = readByteOrEnd();
        // Skip to the start marker.
        while (!(prev == 0xFF && cur == 0xD8)) {
            prev = cur;
            cur = readByteOrEnd();
        }
        frame.write(0xFF);
        frame.write(0xD8);
        // Without this reset, prev would still hold the start marker's FF, so a D9 right after it
        // would end the frame at FF D8 D9.
        prev = 0;
        // Copy up to and including the end marker.
        while (true) {
            cur = readByteOrEnd();
            frame.write(cur);
            if (prev == 0xFF && cur == 0xD9) {
                break;
            }
            prev = cur;
        }
        byte[] data = frame.toByteArray();
        // decodeByteArray returns null when the bytes cannot be decoded, so a corrupt frame gives
        // null rather than an exception.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private int readByteOrEnd() throws IOException {
        int b = read();
        if (b < 0) {
            // An end in the middle of a frame throws as well, and the partial frame is dropped.
            throw new EOFException();
        }
        return b;
    }
}
