/*
 * Collects statistics during a scan. Each scanned file is classified by its path into one of three
 * groups, whose counts and byte totals are kept. Files of the second and third groups are also
 * recorded as MediaFile entries, up to a cap. shouldIgnore decides per path with an optional
 * ScanPathChecker and sets the scanned and skipped flags that are read after the scan; the other
 * events are ignored.
 */
package com.valvitia.junk.util;

import com.valvitia.junk.bean.MediaFile;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.junk.scan.ScanPathChecker;
import com.valvitia.util.ScanEventSink;

import java.util.ArrayList;
import java.util.List;

public class MediaScanStats implements ScanEventSink {

	/**
	 * Cap on recorded MediaFile entries; -1 removes the cap.
	 */
	private int maxFileCount = 4;

	private int thirdGroupCount = 0;
	private int firstGroupCount = 0;
	private int secondGroupCount = 0;

	public int getSecondGroupCount() {
		return secondGroupCount;
	}

	private long thirdGroupSize = 0;
	private long firstGroupSize = 0;
	private long secondGroupSize = 0;

	private List<MediaFile> mediaFiles = null;

	private ScanPathChecker filter = null;

	private boolean scanned = false;
	private boolean skipped = false;

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public boolean isScanned() {
		return scanned;
	}

	public boolean isSkipped() {
		return skipped;
	}

	@Override
	public void onStart(String mountPoint) {
	}

	@Override
	public void onIgnored(String mountPoint) {
	}

	@Override
	public void onPairProcessed(String mountPoint, String path) {
	}

	@Override
	public void onError(int res) {
	}

	@Override
	public void onRename(String path, String destPath) {
	}

	public void setMaxFileCount(int fileCount) {
		this.maxFileCount = fileCount;
	}

	@Override
	public void onItemSized(String path, String destPath, long size) {
	}

	public int getFirstGroupCount() {
		return firstGroupCount;
	}

	@Override
	public void onCheck(String path, boolean isDir, boolean isRemove, int size) {
	}

	public int getThirdGroupCount() {
		return thirdGroupCount;
	}

	@Override
	public void onFileScanned(String path, long size, int count, int dirs,
			int pics) {

		// A classification other than 1, 2 or 3 leaves every counter unchanged. Group one is
		// counted but never listed.
		int type = MediaPathClassifier.getInstance().classify(path);
		switch (type) {
		case 1:
			firstGroupCount++;
			firstGroupSize += size;
			break;
		case 2:
			secondGroupCount++;
			secondGroupSize += size;
			addFile(path, 1);
			break;
		case 3:
			thirdGroupCount++;
			thirdGroupSize += size;
			addFile(path, 3);
			break;
		}
	}

	private void addFile(String path, int mediaType) {
		if (this.mediaFiles == null) {
			this.mediaFiles = new ArrayList<MediaFile>();
		}
		// Counts and sizes keep growing after the cap is reached; only the list stops. With the
		// default of 4, the fifth listed file is dropped, and a cap of 0 leaves an empty list.
		if (this.maxFileCount != -1 && this.mediaFiles.size() >= this.maxFileCount) {
			return;
		}
		MediaFile mediaFile = new MediaFile(IJunkRequest.EM_JUNK_DATA_TYPE.MYPHOTO);
		mediaFile.setPath(path);
		mediaFile.setMediaType(mediaType);
		this.mediaFiles.add(mediaFile);
	}

	public void setFilter(ScanPathChecker filter) {
		this.filter = filter;
	}

	@Override
	public boolean shouldIgnore(String path, long lastModifiedTime) {
		// .nomedia markers return true before the scanned flag is set.
		boolean isBlockFile = path.endsWith("/.nomedia");
		if (isBlockFile) {
			return true;
		}

		boolean result = true;
		this.scanned = true;

		if (filter != null) {
			long ttl = filter.getTotalSize();
			if (ttl != -1) {
				// lastModifiedTime is compared in seconds. With a limit of 3600, a file changed
				// 100 seconds ago gets false and marks the scan skipped, while one changed two
				// hours ago is left to accepts.
				long currSec = System.currentTimeMillis() / 1000;
				long diff = Math.abs(currSec - lastModifiedTime);
				if (diff > ttl) {
					result = filter.accepts(path);
				} else {
					result = false;
				}
			} else {
				result = filter.accepts(path);
			}
		}
		if (!result) {
			this.skipped = true;
		}
		return result;
	}

}
