package com.xiaomi.filter;

import java.io.Flushable;
import java.io.Reader;
import java.io.Writer;

class FlushingWriteTask extends HttpRequest.FlushOperation {

	final Reader reader;

	final Writer writer;

	final HttpRequest request;

	FlushingWriteTask(final HttpRequest request, Flushable flushable,
			Reader reader, Writer writer) {
		super(flushable);

		this.request = request;
		this.reader = reader;
		this.writer = writer;
	}

	/**
	 * The whole transfer is left to request.copy; this class adds no copying of its own.
	 */
	protected HttpRequest copy() {
		return request.copy(reader, writer);
	}

	@Override
	protected Object run() {
		return copy();
	}
}
