/*
 * Writes objects as JSON onto the wrapped stream using one static ObjectMapper shared by all
 * instances.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JsonOutputStream extends FilterOutputStream {

	private static ObjectMapper   mapper;

	static {
		mapper = new ObjectMapper();
	}

	JsonOutputStream(OutputStream s) {
		super(s);
		return;
	}


	final void writeValue(final Object   val) throws IOException {
		try {
			// Jackson generation and mapping errors are rethrown as IOException with the original
			// as cause, so callers handle a single exception type.
			mapper.writeValue(out, val);
		} catch (JsonGenerationException e) {
			throw new IOException("Write JSON value got exception.", e);
		} catch (JsonMappingException e) {
			throw new IOException("Failed to write JSON value.", e);
		}

		return;
	}
}
