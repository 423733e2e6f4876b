/*
 * Copies every character from a Reader to a Writer for an HttpRequest as a CloseOperation, which
 * receives the closeable and its exception flag. run performs the copy and returns the request.
 */
package com.xiaomi.filter;

import java.io.Closeable;
import java.io.Reader;
import java.io.Writer;

import lombok.SneakyThrows;

class StreamCopyTask extends HttpRequest.CloseOperation {

	final Reader reader;

	final Writer writer;

	final HttpRequest request;

	StreamCopyTask(final HttpRequest request, Closeable closeable,
			boolean ignoreCloseExceptions, Reader reader, Writer writer) {
		super(closeable, ignoreCloseExceptions);

		this.request = request;
		this.reader = reader;
		this.writer = writer;
	}

	/**
	 * SneakyThrows lets an IOException from read or write leave copy without a throws clause. copy
	 * itself neither flushes nor closes either stream.
	 */
	@SneakyThrows
	public HttpRequest copy() {
		// Chunk size comes from request.bufferSize; reading stops at -1, end of stream.
		char[] buffer = new char[request.bufferSize];
		int read;
		while ((read = reader.read(buffer)) != -1)
			writer.write(buffer, 0, read);
		return request;
	}

	@Override
	public Object run() {
		return copy();
	}
}
