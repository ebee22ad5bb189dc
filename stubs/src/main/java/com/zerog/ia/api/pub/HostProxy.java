/*
 * Stand-in for the installer host's API (the installer program is not here): the variables and the
 * install log that the installer and uninstaller proxies share.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class HostProxy implements VariableAccess, ServiceAccess {

	private static final Pattern VARIABLE = Pattern.compile("\\$([^$]+)\\$");

	private final Map<String, Object> variables = new HashMap<>();
	private final CustomError customError;

	HostProxy(Path logFile) {
		this.customError = new CustomError(logFile);
		variables.put("/", File.separator);
	}

	@Override
	public String substitute(String text) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			Object value = variables.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		return matcher.appendTail(result).toString();
	}

	@Override
	public void setVariable(String name, Object value) {
		variables.put(name.replaceAll("^\\$|\\$$", ""), value);
	}

	@Override
	public Object getService(Class<?> serviceClass) {
		return serviceClass == CustomError.class ? customError : null;
	}
}
