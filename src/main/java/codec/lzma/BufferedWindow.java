/*
 * Sliding byte window over an InputStream. Valid bytes start at buffer[offset], pos is the current
 * position measured from offset, and readLimit marks how far pos may advance before more input is
 * needed. byteAt and matchLength read relative to the current position, and fillBuffer tops up the
 * buffer.
 */
package codec.lzma;

import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedWindow {
    public InputStream input;
    public byte[] buffer;
    public boolean eof;
    public int bufferLimit, streamEnd;
    public int offset, keepDelta;
    public int validSize;
    public int readLimit;
    public int pos, keepSize;

    public final byte byteAt(int i) {
        return buffer[offset + pos + i];
    }

    /**
     * Counts how many bytes starting offset past the current position match the bytes dist + 1
     * earlier, up to limit, cut short at the data end once input is exhausted. With dist 0, each
     * byte is compared with its predecessor.
     */
    public final int matchLength(int offset, int dist, int limit) {
        if (eof && (pos + offset + limit > validSize)) {
            limit = validSize - (pos + offset);
        }
        ++dist;
        int start = this.offset + this.pos + offset;
        for (int i = 0; i < limit; ++i) {
            if (buffer[start + i] != buffer[start + i - dist]) {
                return i;
            }
        }
        return limit;
    }

    public final void fillBuffer() throws IOException {
        if (eof) {
            return;
        }
        // Reads until validSize reaches streamEnd - offset. At end of input, readLimit is capped
        // so that readLimit + offset stays within bufferLimit.
        for (int i; (i = 0 - offset + streamEnd - validSize) != 0; ) {
            int count;
            if ((count = input.read(buffer, offset + validSize, i)) == -1) {
                readLimit = validSize;
                if (readLimit + offset > bufferLimit) {
                    readLimit = bufferLimit - offset;
                }
                eof = true;
                return;
            }
            validSize += count;
            if (validSize >= pos + keepDelta) {
                readLimit = validSize - keepDelta;
            }
        }
    }
}
