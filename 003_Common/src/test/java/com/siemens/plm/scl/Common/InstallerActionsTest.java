/*
 * Unit tests for four installer actions, each run against an installer proxy that writes its log
 * to a file in a per-test temporary directory. host builds a fresh proxy before every test and
 * sets the UI and temp-dir variables. Each test then sets the variables one action reads, runs the
 * action, and checks either the variables it writes, read back through substitute, or the text it
 * appends to the log.
 */
package com.siemens.plm.scl.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.siemens.plm.scl.Common.actions.AbortInstallation;
import com.siemens.plm.scl.Common.actions.CheckUGSLicensingInstalled;
import com.siemens.plm.scl.Common.actions.Cleanup;
import com.siemens.plm.scl.Common.actions.CompleteInstall;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerActionsTest {

	/**
	 * JUnit creates this directory before each test and removes it afterwards, so log files and
	 * the old-install tree never carry over from one test to the next.
	 */
	@TempDir
	Path work;
	private Path log;
	private InstallerProxy ip;

	@BeforeEach
	void host() {
		log = work.resolve("install.log");
		ip = new InstallerProxy(log, "com.siemens.plm.scl.Common.messages");
		ip.setVariable("$INSTALLER_UI$", "SWING");
		ip.setVariable("$INSTALLER_TEMP_DIR$", work.toString());
	}

	@Test
	void checkLicensingWithoutRegistryEntriesReportsNoPriorVersion() throws Exception {
		new CheckUGSLicensingInstalled().install(ip);
		assertEquals("false", ip.substitute("$PRIOR_VERSION_UGSLMD_EXISTS$"));
		assertEquals("", ip.substitute("$PRIOR_VERSION_UGSLMD_LOCATION$"));
	}

	@Test
	void completeInstallPicksMessageByActionAndLicenseFailure() throws Exception {
		CompleteInstall complete = new CompleteInstall();
		ip.setVariable("$ADVANCED_ACTION$", "REPAIR");
		complete.install(ip);
		assertEquals("Repair is complete. Click Done to quit the installer.", ip.substitute("$INSTALL_COMPLETE_MESSAGE$"));
		// The action is cleared to the empty string rather than left at REPAIR, so from here on
		// the failure flags alone decide the message.
		ip.setVariable("$ADVANCED_ACTION$", "");
		ip.setVariable("$DAEMON_NOT_RUNNING_FAILURE$", "1");
		complete.install(ip);
		assertTrue(ip.substitute("$INSTALL_COMPLETE_MESSAGE$").startsWith("Installation is complete, but the vendor daemon"));
		// The daemon flag set above is still 1, so both failure flags are set now; the expected
		// license-file text shows that this case wins over the daemon case.
		ip.setVariable("$INVALID_LICENSE_FILE_FAILURE$", "1");
		complete.install(ip);
		assertTrue(ip.substitute("$INSTALL_COMPLETE_MESSAGE$").startsWith("Installation is complete, but the license file"));
	}

	@Test
	void completeInstallOnExitSetsNoMessageAndLogsNoError() throws Exception {
		ip.setVariable("$ADVANCED_ACTION$", "EXIT");
		new CompleteInstall().install(ip);
		assertEquals("", ip.substitute("$INSTALL_COMPLETE_MESSAGE$"));
		// This passes when no log was written at all, or when the log holds no FATAL entry.
		assertFalse(Files.exists(log) && Files.readString(log).contains("FATAL"));
	}

	@Test
	void cleanupDeletesOnlyListedFilesOfOldInstall() throws Exception {
		Path old = Files.createDirectories(work.resolve("old"));
		for (String name : new String[] { "lmgrd", "ugslmd", "ugs_composite.exe", "start.sh", "keep.txt" }) {
			Files.writeString(old.resolve(name), name);
		}
		ip.setVariable("$OLD_INSTALL_DIR$", old.toString());
		ip.setVariable("$START_STOP_SCRIPT_NAME$", "start.sh");
		Cleanup.doUnixAndMacCleanup(ip);
		// Without OLD_INSTALL_VERSION the cleanup logs a FATAL line and deletes nothing, so all
		// five files remain.
		assertTrue(Files.readString(log).contains("FATAL No Old Install Version"));
		assertEquals(5, old.toFile().list().length);

		// Once a version is set, the three executables and the file named by
		// START_STOP_SCRIPT_NAME are removed, and only the unlisted keep.txt survives.
		ip.setVariable("$OLD_INSTALL_VERSION$", "4");
		Cleanup.doUnixAndMacCleanup(ip);
		assertEquals(List.of("keep.txt"), Arrays.asList(old.toFile().list()));
	}

	@Test
	void abortInstallationAbortsWithExitCodeAndRefusesUninstall() throws Exception {
		AbortInstallation abort = new AbortInstallation();
		abort.install(ip);
		assertTrue(Files.readString(log).contains("exit code " + Constants.ABORT_EXIT_CODE));
		// The uninstaller proxy writes to the same log path, and uninstall is expected to throw
		// rather than run.
		assertThrows(RuntimeException.class, () -> abort.uninstall(new UninstallerProxy(log)));
	}
}
