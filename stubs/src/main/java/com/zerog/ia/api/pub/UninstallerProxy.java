/*
 * Stand-in for the installer host's API (the installer program is not here): what an action sees of the
 * uninstaller.
 */
package com.zerog.ia.api.pub;

import java.nio.file.Path;

public class UninstallerProxy extends HostProxy {

	public UninstallerProxy(Path logFile) {
		super(logFile);
	}
}
