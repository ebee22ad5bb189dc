/*
 * Stand-in for the installer host's API (the installer program is not here): failure of a custom action.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;
}
