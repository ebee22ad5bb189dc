/*
 * Checks what two loggers emit. The first test swaps System.out for a buffer to read what
 * DefaultClientLogger prints, restoring it in finally even if logging throws. The second attaches
 * a capturing appender to the log4j root logger and reads the map that DefaultLogger passes as the
 * first parameter of each event.
 */
package com.siemens.plm.sdk.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.siemens.plm.logger.DefaultLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class DefaultClientLoggerTest {

	@Test
	void clientLoggerPrintsFormattedMessageAndError() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			// The trailing argument fills the %s in the format, and the code and error text are
			// expected to appear joined as code:text.
			new DefaultClientLogger().logError(404, "dataset %s", "not found", "d1");
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("dataset d1"), buffer.toString());
		assertTrue(buffer.toString().contains("404:not found"), buffer.toString());
	}

	@Test
	void defaultLoggerSendsStructuredEventsToLog4j() {
		List<LogEvent> events = new ArrayList<>();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				// toImmutable copies the event, because log4j may reuse a mutable event object
				// after append returns.
				events.add(event.toImmutable());
			}
		};
		appender.start();
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();
		try {
			DefaultLogger logger = new DefaultLogger();
			logger.logError(new IllegalStateException("boom"), "upload %s failed", 7, "detail", "f.txt");
			logger.logMetric("upload", 12, "Milliseconds");
			// A null metric value is expected to log nothing, which is why only two events are
			// captured.
			logger.logMetric("upload", null, "Milliseconds");
		} finally {
			// The appender is removed by name and the loggers refreshed, so the capture does not
			// leak into other tests sharing the context.
			context.getConfiguration().getRootLogger().removeAppender("capture");
			context.updateLoggers();
		}
		assertTrue(events.size() == 2, events.toString());
		Map<?, ?> error = (Map<?, ?>) events.get(0).getMessage().getParameters()[0];
		assertTrue("upload f.txt failed".equals(error.get("message")) && Integer.valueOf(7).equals(error.get("errorCode")), error.toString());
		assertTrue(((Map<?, ?>) error.get("error")).get("errormessage").equals("boom"));
		Map<?, ?> metric = (Map<?, ?>) events.get(1).getMessage().getParameters()[0];
		assertTrue("metricevent".equals(metric.get("logType")) && Integer.valueOf(12).equals(metric.get("value")), metric.toString());
	}
}
