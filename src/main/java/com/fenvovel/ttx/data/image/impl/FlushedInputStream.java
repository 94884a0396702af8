/*
 * Wraps another stream and changes only skip, so that a skip returning 0 while data is still
 * coming becomes a one-byte blocking read instead.
 */
package com.fenvovel.ttx.data.image.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream for BitmapFactory.decodeStream over a network stream. The decoder skips bytes
 * and treats a skip of 0 as the end of the data, while a network stream may skip 0 bytes only
 * because nothing has arrived yet. Here skip reads one byte instead in that case, so it returns 0
 * only at the real end of the stream.
 */
public class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalSkipped = 0L;
        while (totalSkipped < n) {
            // Asks only for what is left, so a partial skip is topped up on the next pass.
            long skipped = in.skip(n - totalSkipped);
            if (skipped == 0L) {
                // read blocks until a byte arrives or the stream ends
                if (read() < 0) {
                    // At the end of the stream the count so far is returned, which may be less
                    // than n or 0.
                    break;
                }
                // The byte just read counts as one skipped: n 10, a skip of 4, then 0 with a byte
                // read, makes 5.
                skipped = 1L;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }
}
