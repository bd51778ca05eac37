/*
 * Wraps another input stream and counts the bytes consumed through it, including skipped bytes.
 * mark saves the count and reset restores it, so the count follows the wrapped stream's position.
 * All other behaviour passes straight through to the wrapped stream.
 */
package com.pelmetro.callfilter.widget;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    public InputStream wrapped;
    public long bytesRead;
    /**
     * Count saved by the last mark. For example: read 10, mark, read 5 gives 15, then reset brings
     * it back to 10.
     */
    public long markedBytes;

    public CountingInputStream(final InputStream is) {
        wrapped = is;
        bytesRead = 0L;
        markedBytes = 0L;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        markedBytes = bytesRead;
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        int result = wrapped.read();

        // -1 marks end of stream and is not counted.
        if (result != -1) {
            bytesRead++;
        }

        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = wrapped.read(buffer);

        if (result != -1) {
            // Adds the number actually read, which may be less than the buffer size. -1 at end of
            // stream adds nothing.
            bytesRead += result;
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = wrapped.read(buffer, offset, length);

        if (result != -1) {
            bytesRead += result;
        }

        return result;
    }

    @Override
    public void reset() throws IOException {
        // Restored before delegating. If the wrapped reset throws, the count is already rolled
        // back.
        bytesRead = markedBytes;
        wrapped.reset();
    }

    @Override
    public long skip(final long n) throws IOException {
        long skipped = wrapped.skip(n);
        // Adds the number of bytes the wrapped stream reports as skipped, not the number
        // requested.
        bytesRead += skipped;
        return skipped;
    }
}
