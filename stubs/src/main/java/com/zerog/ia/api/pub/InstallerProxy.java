/*
 * Stand-in for the installer host's API (the installer program is not here): what an action sees of the
 * installer. Localised messages come from a resource bundle; an abort is written to the install log.
 */
package com.zerog.ia.api.pub;

import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InstallerProxy extends HostProxy {

	private final String messageBundle;

	public InstallerProxy(Path logFile, String messageBundle) {
		super(logFile);
		this.messageBundle = messageBundle;
	}

	public String getValue(String key) {
		return getValue(key, Locale.getDefault());
	}

	/** The localised message for the key, "" when there is none. */
	public String getValue(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(messageBundle, locale).getString(key);
		} catch (MissingResourceException e) {
			return "";
		}
	}

	public void abortInstallation(int exitCode) {
		CustomError log = (CustomError) getService(CustomError.class);
		log.appendMessage("Installation aborted with exit code " + exitCode);
		log.log();
	}
}
