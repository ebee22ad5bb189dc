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
								"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"
										+ v.getGUID(), "InstallLocation");
				if (installDir != null && installDir.trim().length() > 0) {
					appInstalled = true;
					break;
				} else {
					installDir = (String) manager
							.getRegistryKeyValue(
									"HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"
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
				.exists("HKEY_LOCAL_MACHINE\\SOFTWARE\\FLEXlm License Manager\\UGS License Server (ugslmd)")
				|| manager
						.exists("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\FLEXlm License Manager\\UGS License Server (ugslmd)")) {
			licenseInstalled = true;
		}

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
