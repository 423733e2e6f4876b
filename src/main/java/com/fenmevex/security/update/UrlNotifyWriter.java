/*
 * Writes each downloaded chunk for an UpdateCheck straight to a file and logs every chunk, without
 * tracking progress.
 */
package com.fenmevex.security.update;

import java.io.FileOutputStream;
import java.io.IOException;

class UrlNotifyWriter implements BaseUpdateTask.ChunkHandler {
    final UpdateCheck owner;
    final FileOutputStream output;

    UrlNotifyWriter(UpdateCheck updateCheck, FileOutputStream fileOutputStream) {
        this.owner = updateCheck;
        this.output = fileOutputStream;
    }

    @Override // com.fenmevex.security.update.BaseUpdateTask.ChunkHandler
    public int handleChunk(byte[] buffer, int length) {
        try {
            UpdateLogger.getInstance().logDbUpdate(" UrlNotify ...");
            this.output.write(buffer, 0, length);
            return this.owner.isPending() ? 3002 : 0;
        } catch (IOException e) {
            UpdateLogger.getInstance().logDbUpdate(" UrlNotify IOException : " + e.toString());
            return 3006;
        }
    }
}
