/*
 * Authenticator that stores user and password per proxy or server entry, and answers each request
 * by the requester type, protocol, host and port.
 */
package org.gardevia.luagml;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Hashtable;

// Class for authentication of proxy &s server

public class GMLauth extends Authenticator
	{
	/**
	 * A single HostName object is reused on every call to build the lookup key.
	 */
	private
	HostName	hostName = new HostName();
	private
	Hashtable<String, PasswordAuthentication>	auth = new Hashtable<>();

	GMLauth()
		{
		}

	final public PasswordAuthentication getPasswordAuthentication()
		{
		hostName.set(getRequestorType(), getRequestingProtocol(),
			getRequestingHost(), getRequestingPort());
		// A request with no stored entry gets null, so no credentials are offered.
		return auth.get(hostName.get());
		}

	public void setProxy(String scheme, String host, int port,
		String user, String pass)
		{
		hostName.set(RequestorType.PROXY, scheme, host, port);
		// A later call with the same four values replaces the stored credentials.
		auth.put(hostName.get(), new PasswordAuthentication(user, pass.toCharArray()));
		}

	public void setServer(String scheme, String host, int port,
		String user, String pass)
		{
		hostName.set(RequestorType.SERVER, scheme, host, port);
		auth.put(hostName.get(), new PasswordAuthentication(user, pass.toCharArray()));
		}
	}
