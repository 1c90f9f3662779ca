/*
 * Builds one reusable colon-joined key of requestor type, host, scheme and port; set clears the
 * buffer first, so get returns only the last set.
 */
package org.gardevia.luagml;

import java.net.Authenticator;

class HostName
{
	// buffer to store host name
	private StringBuffer name = new StringBuffer(64);

	// build "requestor:host:scheme:port"
	public void set
	(
		Authenticator.RequestorType requestor,
		String host,
		String scheme,
		int port
	)
	{
		// create host name
		name.delete(0, name.length());
		// Example: SERVER, host h, http, port 80 gives SERVER:h:http:80.
		name.append(requestor);
		name.append(":");
		name.append(host);
		name.append(":");
		name.append(scheme);
		name.append(":");
		name.append(port);
	}

	public String get()
	{
		return name.toString();
	}
}
