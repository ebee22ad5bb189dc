/*
 * Wraps an input stream and parses JSON from it into Jackson trees, turning parse errors into
 * IOException.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class JsonInputStream extends FilterInputStream {

	private ObjectMapper   mapper;

	JsonInputStream(InputStream s) {
		super(s);
		mapper = new ObjectMapper();
		return;
	}


	final JsonNode readValue() throws IOException {
		JsonNode   json = null;

		try {
			// Parses directly from the wrapped stream, and only the message of a parse error is
			// kept in the rethrown exception.
			json = mapper.readTree(in);
		} catch (JsonProcessingException e) {
			throw new IOException("Error reading JSON value: " + e.getMessage());
		}

		return json;
	}
}
