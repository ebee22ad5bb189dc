/*
 * JUnit tests of the shared installer helpers. They cover license file parsing, script running
 * with variables and a timeout, escaping of spaces in file names, and four-part version
 * comparison. Each test gets its own temporary folder for the files and logs it writes. The parse
 * helper passes each logical line from LicenseFileParser into a list, so whole files can be
 * checked with one equality test.
 */
package com.siemens.plm.scl.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonHelpersTest {

	@TempDir
	Path work;

	private List<String> parse(Path file) throws Exception {
		List<String> lines = new ArrayList<>();
		new LicenseFileParser(file.toString()) {
			@Override
			public void processLine(String data) {
				lines.add(data);
			}
		}.parse();
		return lines;
	}

	@Test
	void licenseFileParserJoinsContinuedLinesAndDropsComments() throws Exception {
		Path file = work.resolve("a.lic");
		// The byte order mark, the trailing "# server", the blank line and the comment line are
		// all removed, and the continued FEATURE line becomes a single line.
		Files.writeString(file, "\uFEFFSERVER host ANY 28000 # server\n\n# comment\nFEATURE f ugslmd \\\n  1.0 SIGN=0\n");
		assertEquals(List.of("SERVER host ANY 28000", "FEATURE f ugslmd 1.0 SIGN=0"), parse(file));
		assertThrows(LicenseFileParser.LicenseFileAccessException.class, () -> parse(work.resolve("missing.lic")));
	}

	@Test
	void scriptRunnerRunsScriptWithVariablesReplaced() throws Exception {
		InstallerProxy ip = new InstallerProxy(work.resolve("install.log"), "com.siemens.plm.scl.Common.messages");
		ip.setVariable("$INSTALLER_TEMP_DIR$", work.toString());
		ip.setVariable("$PRODUCT_NAME$", "Server");
		ip.setVariable("$USER_INSTALL_DIR$", "/opt/server");
		assertTrue(new ScriptRunner("example_script.sh", ip).executeScript(30));
		assertEquals("Installed Server into /opt/server", Files.readString(work.resolve("script_output.txt")).trim());
		// A script that does not exist ends in a RuntimeException, not a false result.
		assertThrows(RuntimeException.class, () -> new ScriptRunner("missing.sh", ip).executeScript(30));
	}

	@Test
	void scriptRunnerEndsScriptAtTimeout() throws Exception {
		InstallerProxy ip = new InstallerProxy(work.resolve("install.log"), "com.siemens.plm.scl.Common.messages");
		ip.setVariable("$INSTALLER_TEMP_DIR$", work.toString());
		long start = System.nanoTime();
		// With a 1-second timeout, executeScript must return within 4 seconds. After 5 more
		// seconds late.txt must still be missing, which shows the script was ended rather than
		// left running.
		new ScriptRunner("slow_script.sh", ip).executeScript(1);
		assertTrue(System.nanoTime() - start < 4_000_000_000L);
		Thread.sleep(5000);
		assertFalse(Files.exists(work.resolve("late.txt")));
	}

	@Test
	void processFileNameSpacesEscapesEachSpace() {
		// Only spaces are escaped; the slash is kept unchanged.
		assertEquals("My\\ Files/a\\ b.txt", GeneralUtil.processFileNameSpaces("My Files/a b.txt"));
	}

	@Test
	void versionComparesEachPartInOrder() {
		assertEquals(1, new Version("2.0.0.0").compareTo(new Version("1.9.9.9")));
		assertEquals(-1, new Version("1.2.3.4").compareTo(new Version("1.2.3.5")));
		// Spaces around the text are ignored. Letters in a part, or fewer than four parts, are
		// refused.
		assertEquals(0, new Version(" 1.2.3.4 ").compareTo(new Version("1.2.3.4")));
		assertThrows(IllegalArgumentException.class, () -> new Version("1.2.x.4"));
		assertThrows(IllegalArgumentException.class, () -> new Version("1.2.3"));
	}
}
