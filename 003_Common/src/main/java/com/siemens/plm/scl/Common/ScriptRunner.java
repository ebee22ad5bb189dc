/*
 * Copies a bundled script resource into the installer's temporary directory, replacing installer
 * variables line by line, then makes the copy executable with chmod and runs it. The constructor
 * stores the resource name and the variable proxy and creates a logger only for an installer
 * proxy, so every logging call checks for null first. executeScript drives the flow: processScript
 * writes the copy to the free name that getTmpFile finds, then two SystemExecute runs follow in
 * order, with chmod first so that the second run can launch the file.
 */
package com.siemens.plm.scl.Common;

import com.siemens.plm.scl.Plugin.actions.SystemExecute;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ScriptRunner {

	private String script;
	private VariableAccess proxy;
	private InstallLogger logger;

	/**
	 * The chmod run gets a fixed timeout of 90 and the script run gets the caller's timeout, both
	 * through the same proxy; the method returns true once both runs have returned.
	 */
	public boolean executeScript(long timeout) {
		if (null != logger) {
			logger.logMessage("Executing script = " + script);
		}
		String tmpScript = processScript();
		Command cmdChMod = new Command("chmod +x \"" + tmpScript + "\"");
		SystemExecute chModExec = new SystemExecute(cmdChMod, 90);
		chModExec.run(proxy);
		// The chmod command above already quotes the path itself, so only the run command needs
		// this flag.
		boolean isFullPath = tmpScript.matches(".*\\s+.*");
		// a script path containing whitespace is passed as a full path
		Command cmdRun = new Command(tmpScript, isFullPath);
		SystemExecute runExec = new SystemExecute(cmdRun, timeout);
		runExec.run(proxy);
		return true;
	}

	/**
	 * The resource is looked up as Constants.RESOURCES followed by the script name, so the name is
	 * relative to that prefix. A missing resource, a null temporary name or a write error each
	 * ends in a RuntimeException; on a write error with a logger present, $ERT$ is set first. On
	 * success it returns the absolute path of the written copy.
	 */
	public String processScript() {
		InputStream in = null;
		BufferedReader br = null;
		String targetFN = null;
		BufferedWriter writer = null;
		in = ScriptRunner.class.getResourceAsStream(Constants.RESOURCES + script);
		if (in == null) {
			if (null != logger) {
				logger.logFatalError("Script cannot be found", "Script "
						+ script + " cannot be found", null);
			}
			throw new RuntimeException("Script cannot be found");
		}
		br = new BufferedReader(new InputStreamReader(in));
		String fn = proxy.substitute("$INSTALLER_TEMP_DIR$");
		targetFN = getTmpFile(fn, logger);
		if (null == targetFN) {
			throw new RuntimeException("File cannot be null");
		}
		String line;
		try {
			writer = new BufferedWriter(new FileWriter(targetFN));
			while (null != (line = br.readLine())) {
				line = GeneralUtil.processIAVariable(line, proxy, logger);
				// Each line is ended with a Unix newline whatever the platform, after its
				// installer variables have been replaced.
				writer.write(line + "\n");
			}
		} catch (IOException e) {
			if (null != logger) {
				logger.logNonfatalError(
						"Failed to write to a temporary script",
						"Failed to write to " + targetFN
								+ " temporary script", null);
				proxy.setVariable("$ERT$", "iop");
			}
			throw new RuntimeException(GeneralUtil.stackTraceToString(e
					.getStackTrace()));
		} finally {
			// Close errors are ignored, so they cannot replace the returned path or an exception
			// that is already on its way out.
			try {
				if (null != in) {
					in.close();
				}
				if (null != writer) {
					writer.close();
				}
				if (null != br) {
					br.close();
				}
			} catch (IOException e) {

			}
		}
		return targetFN;
	}

	/**
	 * Tries the base name first, then the base name with a counter added, counting up from 1:
	 * script, script1, script2 and so on for a SCRIPT value of script. If the base name and every
	 * numbered name up to 999 already exist, count passes 1000 and the method returns null.
	 */
	private String getTmpFile(String targetDir, InstallLogger logger) {
		int count = 1;
		File tmpFile = new File(targetDir + File.separator + Constants.SCRIPT
				+ Constants.SCRIPT_EXTENSION);
		while (tmpFile.exists()) {
			tmpFile = new File(targetDir + File.separator + Constants.SCRIPT + count
					+ Constants.SCRIPT_EXTENSION);
			count++;
			if (count > 1000) {
				if (null != logger) {
					logger.logMessage("Temporary script could not be created");
				}
				return null;
			}
		}
		return tmpFile.getAbsolutePath();

	}

	/**
	 * Only an InstallerProxy gets a logger; for an uninstaller the logger stays null and messages
	 * are dropped.
	 */
	private void init() {
		if (proxy instanceof InstallerProxy) {
			logger = new InstallLogger((InstallerProxy) proxy);
		} else if (proxy instanceof UninstallerProxy) {
			logger = null;
		}
	}

	public ScriptRunner(String script, VariableAccess proxy) {
		this.script = script;
		this.proxy = proxy;
		init();
	}

}
