package com.hp.ov.activator.servicebuilder.io;

import java.io.Serializable;

/**
 * A marker class. 
 * When read from a response, it indicates that the rest of the stream
 * is handed to the caller instead of being closed.
 */
public class InputStreamNext implements Serializable
{
}
