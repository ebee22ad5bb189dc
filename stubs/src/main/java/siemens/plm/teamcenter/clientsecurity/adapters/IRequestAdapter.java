// Stand-in for the request-signing library: the view of a request that a signature is made over.
package siemens.plm.teamcenter.clientsecurity.adapters;

import java.net.URI;

public interface IRequestAdapter {

	String getMethod();

	URI getUri();

	/** @return the header's value, or null */
	String getHeader(String name);

	void setHeader(String name, String value);

	/** @return the body when it can be read without consuming it, else null */
	byte[] getBody();
}
