/*
 * Checked exception whose message sendObject builds from localized text.
 */
package com.hp.ov.activator.servicebuilder.io;

public class HttpIOException extends Exception
{
	public HttpIOException(String s)
	{
		super(s);
	}
}
