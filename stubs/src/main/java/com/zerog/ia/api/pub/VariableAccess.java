/*
 * Stand-in for the installer host's API (the installer program is not here): reading and setting
 * installer variables.
 */
package com.zerog.ia.api.pub;

public interface VariableAccess {

	/** Replaces every $NAME$ in the text with the variable's value, an unset variable with "". */
	String substitute(String text);

	void setVariable(String name, Object value);
}
