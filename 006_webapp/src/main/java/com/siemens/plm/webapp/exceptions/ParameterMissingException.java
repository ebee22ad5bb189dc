/*
 * Checked exception whose message names a configuration parameter that is missing or blank.
 */
package com.siemens.plm.webapp.exceptions;

public class ParameterMissingException extends Exception{

    private static final long serialVersionUID = -721059927429137028L;

    public ParameterMissingException(String message) {
        super(message);
    }

}
