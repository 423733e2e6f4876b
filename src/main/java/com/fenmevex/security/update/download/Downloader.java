/*
 * Downloads a URL into a local file and reports to a listener with status 1 at the start, status 2
 * after each chunk and status 3 once at the end. startDownload owns the file stream and wraps it
 * in a FileSink, and download streams the response body into that sink. Result code -1000 means
 * success, and on failure download stores the exception message in the url field for the final
 * report.
 */
package com.fenmevex.security.update.download;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class Downloader extends DownloadTask {
	protected static final int TIMEOUT_MS = 55000;

	@Override
	public void startDownload(final String url, String targetPath, DownloadListener l, Object extra) {
		md5 = url;
		localPath = targetPath;
		listener = l;

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(localPath);
			FileSink fileSink = new FileSink(os);

			listener.onStatus(1, -1000, 0, null);

			NetLog.getInstance().log(url);
			int result = download(url, fileSink, extra);
			// After a failed download, this.url carries the exception message that download
			// stored, passed to the listener as extra.
			listener.onStatus(3, result, downloadedBytes,
					this.url);
		} catch (FileNotFoundException e) {

			// The FileOutputStream constructor throws this when the target path cannot be opened,
			// so nothing has been fetched yet.
			listener.onStatus(3, 1018, downloadedBytes,
					null);
			e.printStackTrace();
			NetLog.getInstance().log(" download exception " + e.getMessage());

		} catch (Exception ne) {
			listener.onStatus(3, 1017,
					downloadedBytes, null);

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	protected class FileSink {
		FileOutputStream stream;

		public FileSink(FileOutputStream o) {
			stream = o;
		}

		/**
		 * Returns -1000 to keep going, -1006 if the write fails, or -1002 if the task was
		 * cancelled. Cancellation is checked after the write, so that chunk is still saved.
		 */
		public int write(byte[] data, int length) {
			if (stream != null) {
				try {
					stream.write(data, 0, length);
				} catch (IOException e) {
					return -1006;
				}
			}
			// cancel the download according to the condition
			if (isCancelled()) {
				return -1002;
			}
			return -1000;
		}
	}

	protected int download(String strurl, FileSink fileSink, Object extra) {
		InputStream input = null;
		try {

			URL url = new URL(strurl);
			URLConnection uc = url.openConnection();
			uc.setConnectTimeout(Downloader.TIMEOUT_MS);
			uc.setReadTimeout(Downloader.TIMEOUT_MS);
			uc.setUseCaches(false);

			uc.connect();
			if ((uc instanceof HttpURLConnection)) {
				HttpURLConnection huc = (HttpURLConnection) uc;

				// Any 4xx or 5xx response returns -1010 before the body is read.
				if (huc.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
					return -1010;
				}

			}
			input = uc.getInputStream();

			byte[] buf = new byte[8192];
			while (true) {
				int readed = input.read(buf);
				if (readed <= 0)
					break;
				int result = fileSink.write(buf, readed);
				if (result != -1000) {
					return result;
				} else {
					// Progress is reported before downloadedBytes grows, so it lags one chunk:
					// after the first 8192-byte read the listener sees 0.
					listener.onStatus(2, result, downloadedBytes,
							null);
				}
				downloadedBytes += readed;
			}

			// Download completed successfully.
			return -1000;
		} catch (UnknownHostException e) {
			// Unknown hosts give -1011 and any other failure gives -1010.
			this.url = e.getMessage();
			return -1011;
		} catch (Exception ns) {
			this.url = ns.getMessage();
			return -1010;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

	}
}
