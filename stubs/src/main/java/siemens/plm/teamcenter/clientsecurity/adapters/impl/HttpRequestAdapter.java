// Stand-in for the request-signing library: adapts an Apache HttpClient request.
package siemens.plm.teamcenter.clientsecurity.adapters.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;

public class HttpRequestAdapter implements IRequestAdapter {

	private final HttpUriRequest request;

	public HttpRequestAdapter(HttpUriRequest request) {
		this.request = request;
	}

	@Override
	public String getMethod() {
		return request.getMethod();
	}

	@Override
	public URI getUri() {
		return request.getURI();
	}

	@Override
	public String getHeader(String name) {
		Header header = request.getFirstHeader(name);
		if (header == null && "Content-Type".equalsIgnoreCase(name) && request instanceof HttpEntityEnclosingRequest
				&& ((HttpEntityEnclosingRequest) request).getEntity() != null)
			header = ((HttpEntityEnclosingRequest) request).getEntity().getContentType();
		return header == null ? null : header.getValue();
	}

	@Override
	public void setHeader(String name, String value) {
		request.setHeader(name, value);
	}

	@Override
	public byte[] getBody() {
		if (!(request instanceof HttpEntityEnclosingRequest))
			return new byte[0];
		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		if (entity == null)
			return new byte[0];
		if (!entity.isRepeatable())
			return null;
		try {
			return EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
