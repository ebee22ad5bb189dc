/*
 * Custom installer action that chooses a message key for the final screen, looks up its localized
 * text and stores that text in $INSTALL_COMPLETE_MESSAGE$. The key is put together from three
 * things: the $ADVANCED_ACTION$ value (repair, replace, upgrade, or any other action except exit,
 * which is treated as a plain install), the UI mode, and which failure flag wins. The text is
 * looked up in the current locale, with English as the fallback, and a key with no text is logged
 * as a fatal error. Uninstall does nothing.
 */
package com.siemens.plm.scl.Common.actions;

import com.siemens.plm.scl.Common.Constants;
import com.siemens.plm.scl.Common.GeneralUtil;
import com.siemens.plm.scl.Common.InstallLogger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Locale;

/**
 * Sets the install complete message according to the advanced action, the
 * UI mode and any license or vendor daemon failure
 */
public class CompleteInstall extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		final String action = ip.substitute("$ADVANCED_ACTION$");
		final boolean licenseFailure = GeneralUtil.isDefined(ip
				.substitute("$INVALID_LICENSE_FILE_FAILURE$"));
		boolean vendorDaemonFailure = GeneralUtil.isDefined(ip
				.substitute("$DAEMON_NOT_RUNNING_FAILURE$"));
		// A license failure overrides a daemon failure: when both flags are defined,
		// vendorDaemonFailure becomes false and the invalid-license key is chosen. That leaves
		// three possible flag combinations, and each branch below covers exactly those three.
		if (licenseFailure) {
			vendorDaemonFailure = !licenseFailure;
		}

		String langKey = "";
		String localizedMessage = "";

		// Silent mode returns before any key is chosen, so $INSTALL_COMPLETE_MESSAGE$ keeps
		// whatever value it already had.
		if( GeneralUtil.isSilent(ip)) {
			// no complete message for a silent install
			return;
		}
		else if (action.equals(Constants.AdvancedAction.REPAIR.toString())) {
			// If the UI mode is neither GUI nor console, langKey stays empty in every branch and
			// the method ends without setting or logging anything.
			if (GeneralUtil.isGUI(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.repair.complete.message.gui";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.repair.failure.invalid.license.message.gui";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.repair.failure.vendor.daemon.message.gui";
				}
			} else if (GeneralUtil.isConsole(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.repair.complete.message.console";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.repair.failure.invalid.license.message.console";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.repair.failure.vendor.daemon.message.console";
				}
			}
		} else if (action.equals(Constants.AdvancedAction.REPLACE.toString())) {
			if (GeneralUtil.isGUI(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.replace.complete.message.gui";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.replace.failure.invalid.license.message.gui";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.replace.failure.vendor.daemon.message.gui";
				}
			} else if (GeneralUtil.isConsole(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.replace.complete.message.console";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.replace.failure.invalid.license.message.console";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.replace.failure.vendor.daemon.message.console";
				}
			}
		} else if (action.equals(Constants.AdvancedAction.UPGRADE.toString())) {
			if (GeneralUtil.isGUI(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.upgrade.complete.message.gui";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.upgrade.failure.invalid.license.message.gui";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.upgrade.failure.vendor.daemon.message.gui";
				}
			} else if (GeneralUtil.isConsole(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.upgrade.complete.message.console";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.upgrade.failure.invalid.license.message.console";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.upgrade.failure.vendor.daemon.message.console";
				}
			}
		} else if (!action.equals(Constants.AdvancedAction.EXIT.toString())) {
			if (GeneralUtil.isGUI(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.install.complete.message.gui";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.install.failure.invalid.license.message.gui";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.install.failure.vendor.daemon.message.gui";
				}
			} else if (GeneralUtil.isConsole(ip)) {
				if (!licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.install.complete.message.console";
				} else if (licenseFailure && !vendorDaemonFailure) {
					langKey = "splm.install.failure.invalid.license.message.console";
				} else if (!licenseFailure && vendorDaemonFailure) {
					langKey = "splm.install.failure.vendor.daemon.message.console";
				}
			}
		}

		// Example: a GUI upgrade with only $DAEMON_NOT_RUNNING_FAILURE$ defined selects
		// splm.upgrade.failure.vendor.daemon.message.gui, and if the current locale's text for
		// that key is blank, the English text is used.
		if (langKey.trim().length() > 0) {
			try {
				localizedMessage = ip.getValue(langKey);
				if (localizedMessage.trim().length() > 0) {
					// message has been found
				} else {
					// message was not found
					// try forcing English locale messages
					localizedMessage = ip.getValue(langKey, Locale.ENGLISH);
				}

			} catch (Exception e) {
				// Any exception from the lookup is logged here as fatal and is not rethrown.
				InstallLogger logger = new InstallLogger(ip);
				logger.logFatalError("Message not defined",
									 "Install complete message could not be found",
									 null);
			}
		}

		// The message is stored only when it is non-blank; a chosen key with blank text is logged
		// as fatal, and when no key was chosen nothing happens.
		if (localizedMessage.trim().length() > 0) {
			ip.setVariable("$INSTALL_COMPLETE_MESSAGE$", localizedMessage);
		} else if (langKey.trim().length() > 0) {
			// message was not found
			InstallLogger logger = new InstallLogger(ip);
			logger.logFatalError("Message not defined",
								 "Install complete message could not be verified",
								 null);
		}

	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
}
