package com.xiaomi.filter;

import java.io.Closeable;
import java.io.OutputStream;

class OutputStreamTask extends HttpRequest.CloseOperation {

	final OutputStream stream;

	final HttpRequest request;

	OutputStreamTask(HttpRequest request, Closeable closeable,
			boolean ignoreCloseExceptions, OutputStream stream) {
		super(closeable, ignoreCloseExceptions);

		this.request = request;
		this.stream = stream;
	}

	/**
	 * The write is left to request.receive; the closeable and its flag go to the superclass.
	 */
	protected HttpRequest transfer() {
		return request.receive(stream);
	}

	@Override
	protected Object run() {
		return transfer();
	}
}
