/*
 * Relays scan events to a ScanContext and batches found paths per mount point into
 * MediaStoreWriter sessions. onStart opens a session for a mount point, onPairProcessed adds
 * directories to it and onRename adds files, and onIgnored flushes it with the remove flag and
 * drops it. For any mount point, onStart must therefore come before the other calls. A rename
 * without a mount point bypasses the sessions and deletes the target file through
 * MediaStoreFileDeleter at once.
 */
package com.valvitia.junk.util;

import com.valvitia.util.ScanContext;
import com.valvitia.util.ScanEventSink;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

final class ForwardingScanListener implements ScanEventSink {

	final ScanContext listener;
	final boolean removeFlag;

	/**
	 * One open writer per mount point, living from onStart until onIgnored.
	 */
	HashMap<String, FileCleaner.MediaStoreWriter> sessions;

	ForwardingScanListener(ScanContext l, boolean remove) {
		listener = l;
		removeFlag = remove;
		sessions = new HashMap<String, FileCleaner.MediaStoreWriter>();
	}

	@Override
	public void onStart(String mountPoint) {
		if (mountPoint != null) {
			sessions.put(mountPoint, new FileCleaner.MediaStoreWriter(mountPoint,
					listener));
		}
	}

	@Override
	public void onPairProcessed(String mountPoint, String path) {
		if (mountPoint != null) {
			FileCleaner.MediaStoreWriter writer = sessions.get(mountPoint);
			writer.addDirectory(path);
		}
	}

	@Override
	public void onError(int res) {
	}

	@Override
	public void onRename(String mountPoint, String dstPath) {
		if (mountPoint == null) {
			try {
				MediaStoreFileDeleter deleter = new MediaStoreFileDeleter(
						JunkUtils.getContext().getContentResolver(),
						new File(dstPath));
				deleter.deleteFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			FileCleaner.MediaStoreWriter writer = sessions.get(mountPoint);	
			writer.addFile(dstPath);
		}
	}

	@Override
	public void onItemSized(String path, String name, long size) {
		if (listener != null) {
			listener.onMove(path, name, size);
		}
	}

	@Override
	public void onFileScanned(String path, long size, int count, int scannedCount, int media) {
		if (listener != null) {
			listener.onFile(path, size);
		}
	}

	@Override
	public void onCheck(String path, boolean isDir, boolean isRemove, int size) {
		if (listener != null) {
			listener.onDone(path, isDir, isRemove, size);
		}
	}

	@Override
	public boolean shouldIgnore(String path, long lastModifiedTime) {
		if (listener != null) {
			return listener.checkFile(path, lastModifiedTime);
		}
		// With no context attached, every path gets true.
		return true;
	}

	@Override
	public void onIgnored(String mountPoint) {
		if (mountPoint != null) {
			FileCleaner.MediaStoreWriter writer = sessions.get(mountPoint);	
			// The flag given at construction decides how the writer flushes. The session is
			// removed afterwards, so a later onStart for the same mount point starts fresh.
			writer.flush(removeFlag);
			sessions.remove(mountPoint);
		}
	}

}
