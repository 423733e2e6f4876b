/*
 * Skips the full requested count by repeatedly calling the wrapped stream's skip, stopping short
 * only at end of stream.
 */
package app.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
 */
public class FullSkipInputStream extends FilterInputStream {

    public FullSkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long totalSkipped = 0L;
        while (totalSkipped < byteCount) {
            long skipped = in.skip(byteCount - totalSkipped);
            // A zero skip is ambiguous, so one byte is read to tell a stall from EOF. Example: a
            // request of 10 served as 4, then 0 plus a read byte, then 5 totals 10.
            if (skipped == 0L) {
                int skippedByte = read();
                if (skippedByte < 0) {
                    break;
                } else {
                    skipped = 1;
                }
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }
}
