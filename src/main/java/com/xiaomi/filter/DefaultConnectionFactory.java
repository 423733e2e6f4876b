/*
 * Supplies HttpRequest connections by opening the URL, either directly or through a proxy, and
 * casting the result to HttpURLConnection, so a non-HTTP scheme such as file fails that cast with
 * ClassCastException.
 */
package com.xiaomi.filter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class DefaultConnectionFactory implements HttpRequest.ConnectionFactory {

	@Override
	public HttpURLConnection create(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	@Override
	public HttpURLConnection create(URL url, Proxy proxy)
			throws IOException {
		return (HttpURLConnection) url.openConnection(proxy);
	}

}
