/*
 * Receives downloaded chunks for an UpdateTask and writes each one to the target file. It adds the
 * chunk length to the task's per-file and running byte counters, then asks the task to report its
 * status.
 */
package com.fenmevex.security.update;

import java.io.FileOutputStream;
import java.io.IOException;

class UpdateWriter implements BaseUpdateTask.ChunkHandler {
    final UpdateTask owner;
    final FileOutputStream output;
    UpdateWriter(UpdateTask updateTask, FileOutputStream fileOutputStream) {
        this.owner = updateTask;
        this.output = fileOutputStream;
    }
    @Override // com.fenmevex.security.update.BaseUpdateTask.ChunkHandler
    public int handleChunk(byte[] buffer, int length) {
        try {
            this.output.write(buffer, 0, length);
            UpdateTask.DownloadProgress progress = this.owner.progress;
            progress.writtenBytes += length;
            this.owner.progress.currentBytes += length;
            this.owner.reportStatus();
            return this.owner.isPending() ? 3002 : 0;
        } catch (IOException e) {
            return 3006;
        }
    }
}
