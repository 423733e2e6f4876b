package com.xiaomi.filter;

import java.io.Closeable;
import java.io.OutputStream;

class OutputStreamTask extends HttpRequest.if_ {

	final OutputStream stream;

	final HttpRequest request;

	OutputStreamTask(HttpRequest request, Closeable closeable,
			boolean ignoreCloseExceptions, OutputStream stream) {
		super(closeable, ignoreCloseExceptions);

		this.request = request;
		this.stream = stream;
	}

	/**
	 * The write is left to request.do__20; the closeable and its flag go to the superclass.
	 */
	protected HttpRequest transfer() {
		return request.do__20(stream);
	}

	@Override
	protected Object if__3() {
		return transfer();
	}
}
