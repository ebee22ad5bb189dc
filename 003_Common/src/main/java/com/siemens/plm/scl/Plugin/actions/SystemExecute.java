package com.siemens.plm.scl.Plugin.actions;

import com.siemens.plm.scl.Common.Command;
import com.siemens.plm.scl.Common.InstallLogger;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.exec.Watchdog;

/**
 * Runs a command under a timeout in seconds, keeps its output and exit code and writes both to the
 * install log when run by the installer.
 */
public class SystemExecute {

	private final Command command;
	private final long timeout;
	private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();

	public SystemExecute(Command command, long timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	public int run(VariableAccess proxy) {
		InstallLogger logger = proxy instanceof InstallerProxy ? new InstallLogger((InstallerProxy) proxy) : null;
		DefaultExecutor executor = new DefaultExecutor();
		executor.setExitValues(null);
		executor.setWatchdog(new ExecuteWatchdog(timeout * 1000) {
			private Process process;

			@Override
			public synchronized void start(Process process) {
				this.process = process;
				super.start(process);
			}

			@Override
			public synchronized void timeoutOccured(Watchdog w) {
				// the command runs under a shell: end what it started too, or it runs on and holds the output open
				process.descendants().forEach(ProcessHandle::destroyForcibly);
				super.timeoutOccured(w);
			}
		});
		executor.setStreamHandler(new PumpStreamHandler(stdout));
		int exitCode;
		try {
			exitCode = executor.execute(command.getCommand());
		} catch (IOException e) {
			exitCode = -1;
		}
		if (logger != null) {
			if (exitCode == 0) {
				logger.logMessage("Executed " + command.getCommand() + ": " + getStdOutput().trim());
			} else {
				logger.logNonfatalError("Command failed", command.getCommand() + " exited with " + exitCode
						+ ": " + getStdOutput().trim(), null);
			}
		}
		return exitCode;
	}

	public String getStdOutput() {
		return stdout.toString();
	}
}
