package com.siemens.plm.scl.Common.example;

import com.siemens.plm.scl.Common.LicenseFileParser;
import com.siemens.plm.scl.Common.ScriptRunner;
import com.siemens.plm.scl.Common.Version;
import com.siemens.plm.scl.Common.actions.AbortInstallation;
import com.siemens.plm.scl.Common.actions.CheckUGSLicensingInstalled;
import com.siemens.plm.scl.Common.actions.Cleanup;
import com.siemens.plm.scl.Common.actions.CompleteInstall;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.exec.OS;

/**
 * Plays the installer host's part: runs each action and helper of this part with installer variables
 * set, in a work folder given as the first argument (a new temporary folder otherwise).
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		// The folder in the first argument is created if it does not exist; without an argument, a
		// new temporary folder is used.
		Path work = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("installer");
		Path log = work.resolve("install.log");
		InstallerProxy ip = new InstallerProxy(log, "com.siemens.plm.scl.Common.messages");
		// The uninstaller proxy writes to the same log as the installer proxy, so the log printed
		// at the end shows both.
		UninstallerProxy up = new UninstallerProxy(log);
		ip.setVariable("$INSTALLER_UI$", "SWING");
		ip.setVariable("$INSTALLER_TEMP_DIR$", work.toString());
		ip.setVariable("$PRODUCT_NAME$", "License Server");
		ip.setVariable("$USER_INSTALL_DIR$", work.resolve("install").toString());

		CheckUGSLicensingInstalled check = new CheckUGSLicensingInstalled();
		check.install(ip);
		// install and uninstall both run; the two PRIOR_VERSION variables then show what the check
		// left in them.
		check.uninstall(up);
		System.out.println("Prior ugslmd exists: " + ip.substitute("$PRIOR_VERSION_UGSLMD_EXISTS$") + ", location: "
				+ ip.substitute("$PRIOR_VERSION_UGSLMD_LOCATION$"));

		CompleteInstall complete = new CompleteInstall();
		// ADVANCED_ACTION is set to UPGRADE before the first run of CompleteInstall.
		ip.setVariable("$ADVANCED_ACTION$", "UPGRADE");
		complete.install(ip);
		System.out.println("Complete message: " + ip.substitute("$INSTALL_COMPLETE_MESSAGE$"));
		ip.setVariable("$INVALID_LICENSE_FILE_FAILURE$", "1");
		// After INVALID_LICENSE_FILE_FAILURE is set to "1", CompleteInstall runs a second time so
		// that the two completion messages can be compared.
		complete.install(ip);
		complete.uninstall(up);
		System.out.println("Complete message with invalid license: " + ip.substitute("$INSTALL_COMPLETE_MESSAGE$"));

		File oldInstall = Files.createDirectories(work.resolve("old_install")).toFile();
		// Each file in the old install folder holds its own name, so whatever remains after
		// cleanup is easy to list.
		for (String name : new String[] { "lmgrd", "ugslmd", "ugslicensing", "keep.txt" }) {
			Files.writeString(new File(oldInstall, name).toPath(), name);
		}
		ip.setVariable("$OLD_INSTALL_DIR$", oldInstall.getPath());
		ip.setVariable("$START_STOP_SCRIPT_NAME$", "ugslicensing");
		// The install-folder cleanup runs before OLD_INSTALL_VERSION is set, and the folder is
		// listed after each cleanup.
		Cleanup.doInstallDirCleanup(ip);
		System.out.println("Cleanup without old version left: " + String.join(" ", oldInstall.list()));
		ip.setVariable("$OLD_INSTALL_VERSION$", "5");
		ip.setVariable("$OLD_INSTALL_DISPLAY_NAME$", "Old License Server");
		// OS.isFamilyWindows from commons-exec picks the cleanup that matches the running system.
		if (OS.isFamilyWindows()) {
			Cleanup.doWindowsCleanup(ip);
		} else {
			Cleanup.doUnixAndMacCleanup(ip);
		}
		System.out.println("Cleanup of version 5 left: " + String.join(" ", oldInstall.list()));

		AbortInstallation abort = new AbortInstallation();
		abort.install(ip);
		try {
			// uninstall is expected to end in a RuntimeException, whose message is printed.
			abort.uninstall(up);
		} catch (RuntimeException e) {
			System.out.println("Abort on uninstall: " + e.getMessage());
		}

		Path licenseFile = work.resolve("example.lic");
		// The trailing backslash continues the FEATURE line. The parser joins continued lines and
		// drops comment lines, so the "#" line is never printed.
		Files.writeString(licenseFile, "# license made for this run\nSERVER this_host ANY 28000\nVENDOR ugslmd\n"
				+ "FEATURE server_id ugslmd 1.0 permanent 1 \\\n    SIGN=0\n");
		new LicenseFileParser(licenseFile.toString()) {
			@Override
			public void processLine(String data) {
				System.out.println("License line: " + data);
			}
		}.parse();
		try {
			new LicenseFileParser(work.resolve("missing.lic").toString()) {
				@Override
				public void processLine(String data) {
				}
			}.parse();
		} catch (LicenseFileParser.LicenseFileAccessException e) {
			// The missing file is reported as LicenseFileAccessException, and the message of its
			// cause is printed.
			System.out.println("Missing license file: " + e.getCause().getMessage());
		}

		// The script gets a 30-second timeout and writes script_output.txt into INSTALLER_TEMP_DIR
		// (the work folder here). In the test, with the same variables set, it wrote "Installed
		// Server into /opt/server".
		new ScriptRunner("example_script.sh", ip).executeScript(30);
		System.out.println("Script wrote: " + Files.readString(work.resolve("script_output.txt")).trim());

		// The first three parts are equal and the third is 1 against 0, so compareTo returns 1;
		// the later 0 against 9 is never reached.
		System.out.println("11.0.1.0 against 11.0.0.9: " + new Version("11.0.1.0").compareTo(new Version("11.0.0.9")));
		try {
			// A version needs four parts, so "11.0" is rejected with IllegalArgumentException.
			new Version("11.0");
		} catch (IllegalArgumentException e) {
			System.out.println("Version 11.0: " + e.getMessage());
		}
		System.out.println("Install log " + log + ":\n" + Files.readString(log));
	}
}
