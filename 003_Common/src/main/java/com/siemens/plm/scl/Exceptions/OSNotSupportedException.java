package com.siemens.plm.scl.Exceptions;

/**
 * Thrown when an operation is asked for on an operating system that does not support it.
 */
public class OSNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public OSNotSupportedException(String message) {
		super(message);
	}
}
