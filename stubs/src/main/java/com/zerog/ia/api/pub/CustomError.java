/*
 * Stand-in for the installer host's API (the installer program is not here): the host's install log.
 * Each log() call appends the message or error gathered since the last call to the log file.
 */
package com.zerog.ia.api.pub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class CustomError {

	private final Path logFile;
	private final StringBuilder entry = new StringBuilder();

	public CustomError(Path logFile) {
		this.logFile = logFile;
	}

	public void appendMessage(String message) {
		entry.append(message);
	}

	/** type: 96 fatal error, 97 non-fatal error, 98 warning */
	public void appendError(String error, int type) {
		entry.append(type == 96 ? "FATAL " : type == 97 ? "ERROR " : "WARNING ").append(error);
	}

	public void setLogDescription(String description) {
		entry.append(" - ").append(description);
	}

	public void setRemedialText(String remedialText) {
		entry.append(" (").append(remedialText).append(')');
	}

	public void log() {
		try {
			Files.writeString(logFile, entry.append(System.lineSeparator()), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		entry.setLength(0);
	}
}
