/*
 * A DataSink that appends each received chunk to a FileOutputStream, which it neither opens nor
 * closes. It returns 0 after a successful write and 6 when the write throws IOException.
 */
package com.xiaomi.cloudcfg;

import java.io.FileOutputStream;
import java.io.IOException;

class FileWriteCallback implements UpdateChecker.DataSink {
    final FileOutputStream output;
    final UpdateChecker owner;

    FileWriteCallback(UpdateChecker owner, FileOutputStream output) {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public int onChunk(byte[] data, int len) {
        try {
            this.output.write(data, 0, len);
            return 0;
        } catch (IOException e) {
            return 6;
        }
    }
}
