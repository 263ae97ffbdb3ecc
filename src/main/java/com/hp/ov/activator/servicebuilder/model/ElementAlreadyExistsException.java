/*
 * Checked exception that carries only a message, used for an element that already exists.
 */
package com.hp.ov.activator.servicebuilder.model;

public class ElementAlreadyExistsException extends Exception 
{
	public ElementAlreadyExistsException(String s)
	{
		super(s);
	}
}
