/*
 * Tests the retry and circuit breaker policies of ServiceResiliency in isolation, with only one of
 * them enabled at a time. The action throws ResiliencyException for its first N attempts and then
 * returns a bare 200 response. The shared attempts counter records how many times the policies
 * actually ran the action.
 */
package com.siemens.plm.sdk.serviceresiliency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.siemens.plm.sdk.exceptions.ResiliencyException;

import io.github.resilience4j.circuitbreaker.CallNotPermittedException;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class ServiceResiliencyTest {

	private final AtomicInteger attempts = new AtomicInteger();

	private ServiceResiliency resiliency(boolean retry, boolean breaker) {
		ServiceResiliencySettings settings = new ServiceResiliencySettings();
		settings.setUseRetry(retry);
		settings.setUseCircuitBreaker(breaker);
		// Three here means three attempts in all: the second case plans ten failures but stops at
		// three.
		settings.getRetrySettings().setMaxRetries(3);
		settings.getRetrySettings().setInitialDelay(Duration.ofMillis(10));
		ServiceResiliency resiliency = new ServiceResiliency();
		resiliency.setSettings(settings);
		resiliency.setupPolicies();
		return resiliency;
	}

	private HttpResponse failTimes(int failures) throws ResiliencyException {
		if (attempts.incrementAndGet() <= failures)
			throw new ResiliencyException(503, "unavailable");
		return new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
	}

	@Test
	void retryRunsFailingCallAgainUntilItSucceedsOrAttemptsRunOut() {
		ServiceResiliency resiliency = resiliency(true, false);
		resiliency.initializeResilientAction(() -> failTimes(2));
		assertEquals(200, resiliency.execute().getStatusLine().getStatusCode());
		assertEquals(3, attempts.get());

		attempts.set(0);
		// initializeResilientAction replaces the stored action, so the same instance can run a new
		// action after the counter is reset.
		resiliency.initializeResilientAction(() -> failTimes(10));
		assertThrows(ResiliencyException.class, resiliency::execute);
		assertEquals(3, attempts.get());
	}

	@Test
	void otherExceptionsAreNotRetried() {
		ServiceResiliency resiliency = resiliency(true, false);
		resiliency.initializeResilientAction(() -> {
			attempts.incrementAndGet();
			// A non-ResiliencyException escapes after one attempt, which shows that only that type
			// is retried.
			throw new IllegalStateException("bad input");
		});
		assertThrows(IllegalStateException.class, resiliency::execute);
		assertEquals(1, attempts.get());
	}

	@Test
	void breakerOpensAfterFailuresAndStopsCalling() {
		ServiceResiliency resiliency = resiliency(false, true);
		resiliency.initializeResilientAction(() -> failTimes(100));
		// Three failures open the breaker; the fourth call is rejected without running the action,
		// so the count stays at three.
		for (int i = 0; i < 3; i++)
			assertThrows(ResiliencyException.class, resiliency::execute);
		assertThrows(CallNotPermittedException.class, resiliency::execute);
		assertEquals(3, attempts.get());
	}
}
