package com.siemens.plm.scl.Win.actions;

import com.siemens.plm.scl.Common.Command;
import com.siemens.plm.scl.Plugin.actions.SystemExecute;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.OS;

/**
 * Reads and deletes Windows registry keys through reg.exe. Other systems have no registry: there no key
 * exists and nothing is deleted.
 */
public class RegistryManager {

	private final InstallerProxy proxy;

	public RegistryManager(InstallerProxy proxy) {
		this.proxy = proxy;
	}

	/** The value's data, null when the key or the value does not exist. */
	public Object getRegistryKeyValue(String key, String valueName) {
		SystemExecute query = reg("query", key, "/v", valueName);
		if (query == null) {
			return null;
		}
		Matcher value = Pattern.compile("^\\s*" + Pattern.quote(valueName) + "\\s+REG_\\w+\\s+(.*)$",
				Pattern.MULTILINE).matcher(query.getStdOutput());
		return value.find() ? value.group(1).trim() : null;
	}

	public boolean exists(String key) {
		return reg("query", key) != null;
	}

	public void deleteRegistryKey(String key) {
		reg("delete", key, "/f");
	}

	/** Runs reg.exe with the key quoted, the run when it succeeded, else null. */
	private SystemExecute reg(String operation, String key, String... options) {
		if (!OS.isFamilyWindows()) {
			return null;
		}
		Command command = new Command("reg");
		command.addArgument(operation);
		command.addArgument(key, true);
		for (String option : options) {
			command.addArgument(option, true);
		}
		SystemExecute run = new SystemExecute(command, 30);
		return run.run(proxy) == 0 ? run : null;
	}
}
