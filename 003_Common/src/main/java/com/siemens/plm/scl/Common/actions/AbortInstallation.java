/*
 * Custom installer action that logs a message and then stops the running installation with
 * Constants.ABORT_EXIT_CODE. During uninstall it throws a RuntimeException, so running this action
 * from an uninstaller fails, and it gives no uninstall status message.
 */
package com.siemens.plm.scl.Common.actions;

import com.siemens.plm.scl.Common.Constants;
import com.siemens.plm.scl.Common.InstallLogger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AbortInstallation extends CustomCodeAction {

	public String getInstallStatusMessage() {
		return "Abort Installation";
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		InstallLogger logger = new InstallLogger(ip);
		logger.logMessage("Aborting installation");
		ip.abortInstallation(Constants.ABORT_EXIT_CODE);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		throw new RuntimeException("Uninstallation Aborted");
	}
}
