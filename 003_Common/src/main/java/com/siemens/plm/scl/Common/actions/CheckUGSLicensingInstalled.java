/*
 * Custom installer action that searches the Windows registry for an earlier installed licensing
 * product and records the result in installer variables. For each index from 1 up to one less than
 * the enum size, resolved through UGSProductVersion.resolve, it reads InstallLocation under the
 * native uninstall key and then under the WOW uninstall key, stopping at the first non-blank
 * value. A hit sets $PRIOR_VERSION_UGSLMD_EXISTS$ to true and stores the location, and a WOW hit
 * also sets $WOW6432NODE$; no hit sets the flag to false.
 */
package com.siemens.plm.scl.Common.actions;

import com.siemens.plm.scl.Common.Constants;
import com.siemens.plm.scl.Win.actions.RegistryManager;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckUGSLicensingInstalled extends CustomCodeAction {

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		RegistryManager manager = new RegistryManager(ip);
		boolean appInstalled = false;
		boolean licenseInstalled = false;
		String installDir = null;
		for (int i = 1; i < Constants.UGSProductVersion.values().length; i++) {
			Constants.UGSProductVersion v = Constants.UGSProductVersion.resolve(i);
			if (v != Constants.UGSProductVersion.UNDEFINED) {
				installDir = (String) manager
						.getRegistryKeyValue(
								Constants.WIN_REG_UNINSTALL_KEY
										+ v.getGUID(), "InstallLocation");
				// A blank location counts as not installed, so the WOW key is tried next.
				if (installDir != null && installDir.trim().length() > 0) {
					appInstalled = true;
					break;
				} else {
					installDir = (String) manager
							.getRegistryKeyValue(
									Constants.WIN_WOW_REG_UNINSTALL_KEY
											+ v.getGUID(), "InstallLocation");
					if (installDir != null && installDir.trim().length() > 0) {
						ip.setVariable("$WOW6432NODE$", "true");
						appInstalled = true;
						break;
					}
				}
			}
		}

		if (manager
				.exists(Constants.UGS_REG_WIN_SERVICE_KEY)
				|| manager
						.exists(Constants.UGS_WOW_REG_WIN_SERVICE_KEY)) {
			licenseInstalled = true;
		}

		// When nothing is found, the location variable is left unset; otherwise installDir still
		// holds the value found just before the break.
		if (!appInstalled) {
			ip.setVariable("$PRIOR_VERSION_UGSLMD_EXISTS$", "false");
		} else {
			ip.setVariable("$PRIOR_VERSION_UGSLMD_LOCATION$", installDir);
			ip.setVariable("$PRIOR_VERSION_UGSLMD_EXISTS$", "true");
		}

	}

	public void uninstall(UninstallerProxy up) throws InstallException {

	}
}
