package com.siemens.plm.scl.Common.actions;

import com.siemens.plm.scl.Common.Command;
import com.siemens.plm.scl.Common.Constants;
import com.siemens.plm.scl.Common.InstallLogger;
import com.siemens.plm.scl.Plugin.actions.SystemExecute;
import com.siemens.plm.scl.Win.actions.RegistryManager;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.exec.OS;
import org.apache.commons.io.FileUtils;

/**
 * Removes what a previous installation left behind. The Windows path kills the vendor daemon
 * process and deletes registry entries, then runs the same directory cleanup that the Unix and Mac
 * path uses. Which entries and files are removed depends on $OLD_INSTALL_VERSION$: a value at or
 * below Constants.UGS_MAX_VERSION selects the older product's names, and any higher value selects
 * the newer ones.
 */
public final class Cleanup {

	public static void doUnixAndMacCleanup(VariableAccess proxy) {
		Cleanup.doInstallDirCleanup(proxy);
	}

	/**
	 * The cast requires an installer proxy here. $OLD_INSTALL_VERSION$ must parse as an integer;
	 * here a bad value throws NumberFormatException before anything is killed, whereas
	 * doInstallDirCleanup catches it.
	 */
	public static void doWindowsCleanup(VariableAccess proxy) {
		RegistryManager manager = new RegistryManager((InstallerProxy) proxy);
		Integer prevVersion = Integer.parseInt(proxy
				.substitute("$OLD_INSTALL_VERSION$"));
		// taskkill /F /IM forcibly ends every process with the daemon's image name, before any
		// registry or file removal.
		Command kill = new Command("taskkill");
		kill.addArgument("/F");
		kill.addArgument("/IM");
		kill.addArgument(Constants.WIN_VENDOR_DAEMON);
		SystemExecute killExec = new SystemExecute(kill, 30);
		killExec.run(proxy);
		if (prevVersion <= Constants.UGS_MAX_VERSION) {
			manager.deleteRegistryKey(Constants.UGS_WOW_REG_WIN_SERVICE_KEY);
			manager.deleteRegistryKey(Constants.UGS_REG_WIN_SERVICE_KEY);
			// This loop starts at index 0 and removes both the native and the WOW uninstall key
			// for every version that does not resolve to UNDEFINED.
			for (int i = 0; i < Constants.UGSProductVersion.values().length; i++) {
				Constants.UGSProductVersion v = Constants.UGSProductVersion.resolve(i);
				if (v != Constants.UGSProductVersion.UNDEFINED) {
					manager.deleteRegistryKey(Constants.WIN_REG_UNINSTALL_KEY
							+ v.getGUID());
					manager.deleteRegistryKey(Constants.WIN_WOW_REG_UNINSTALL_KEY
							+ v.getGUID());
				}
			}
		} else {
			// For newer versions, the uninstall key is named by $OLD_INSTALL_DISPLAY_NAME$ and
			// removed with reg delete; /f suppresses reg's confirmation prompt, and the WOW key is
			// removed before the native one.
			Command delWow6432KeyCmd = new Command("reg");
			delWow6432KeyCmd.addArgument("delete");
			delWow6432KeyCmd
					.addArgument(
							Constants.WIN_WOW_REG_UNINSTALL_KEY_SHORT
									+ proxy.substitute("$OLD_INSTALL_DISPLAY_NAME$"),
							true);
			delWow6432KeyCmd.addArgument("/f");
			SystemExecute deleteWow6432KeyExecutor = new SystemExecute(
					delWow6432KeyCmd, 30);
			deleteWow6432KeyExecutor.run(proxy);

			Command delKeyCmd = new Command("reg");
			delKeyCmd.addArgument("delete");
			delKeyCmd
					.addArgument(
							Constants.WIN_REG_UNINSTALL_KEY_SHORT
									+ proxy.substitute("$OLD_INSTALL_DISPLAY_NAME$"),
							true);
			delKeyCmd.addArgument("/f");
			SystemExecute deleteKeyExecutor = new SystemExecute(delKeyCmd, 30);
			deleteKeyExecutor.run(proxy);
		}
		Cleanup.doInstallDirCleanup(proxy);

	}

	/**
	 * A non-numeric version is logged when a logger exists, and the method then returns without
	 * deleting anything. Only entries directly under $OLD_INSTALL_DIR$ whose names appear in the
	 * platform's list are deleted, each one recursively through FileUtils.forceDelete; all other
	 * files stay.
	 */
	public static void doInstallDirCleanup(VariableAccess proxy) {
		InstallLogger logger = null;
		if (proxy instanceof InstallerProxy) {
			logger = new InstallLogger((InstallerProxy) proxy);
		}
		Integer prevVersion = null;
		try {
			prevVersion = Integer.parseInt(proxy
					.substitute("$OLD_INSTALL_VERSION$"));
		} catch (NumberFormatException nfe) {
			if (null != logger) {
				logger.logFatalError("No Old Install Version",
									"Unable to decipher old install version during cleanup",
									null);
			}
			return;
		}
		File prevInstallDir = new File(proxy
				.substitute("$OLD_INSTALL_DIR$"));
		if (prevInstallDir.exists()) {
			File child;
			List<String> fileList = Arrays.asList(prevInstallDir.list());
			List<String> deleteList = null;
			String[] list = null;
			if (OS.isFamilyWindows()) {
				if (prevVersion <= Constants.UGS_MAX_VERSION) {
					list = Constants.UGS_WIN_FILE_NAMES;
				} else {
					list = Constants.SPLM_WIN_FILE_NAMES;
				}
			} else if (OS.isFamilyMac()) {
				if (prevVersion <= Constants.UGS_MAX_VERSION) {
					list = Constants.UGS_MAC_FILE_NAMES;
				} else {
					list = Constants.SPLM_MAC_FILE_NAMES;
				}
			} else if (OS.isFamilyUnix()) {
				if (prevVersion <= Constants.UGS_MAX_VERSION) {
					list = Constants.UGS_UNX_FILE_NAMES;
				} else {
					list = Constants.SPLM_UNX_FILE_NAMES;
				}
			}
			if (list != null) {
				deleteList = new LinkedList<String>(Arrays.asList(list));
			}
			if (deleteList != null) {
				// On Unix and Mac, the start/stop script named by $START_STOP_SCRIPT_NAME$ is
				// added to the names to remove.
				if (!OS.isFamilyWindows()) {
					deleteList
							.add(proxy.substitute("$START_STOP_SCRIPT_NAME$"));
				}
				for (String file : fileList) {
					if (deleteList.contains(file)) {
						child = null;
						try {
							child = new File(prevInstallDir.getAbsolutePath()
									+ "/" + file);
							// An entry that has already disappeared is ignored; any other delete
							// failure is logged as a warning, and the loop goes on to the next
							// name.
							FileUtils.forceDelete(child);
						} catch (FileNotFoundException ignore) {
						} catch (IOException ioe) {
							if (null != logger) {
								logger.logWarning(
										"Error deleting file",
										"Unable to delete file/folder = "
												+ child
												+ " during cleanup process",
										null);
							}
						} catch (NullPointerException npe) {
							if (null != logger) {
								logger.logWarning(
										"File not found",
										"Unable to find child file = " + child
												+ " during cleanup process",
										null);
							}
						}

					}
				}
			}
		}
	}
}
