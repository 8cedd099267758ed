/*
 * Tests FailsafeRunner, which runs a task asynchronously and runs it again when it fails with the
 * exception type given to the constructor. The result is a CompletableFuture that completes once
 * the task succeeds, or fails with the last exception. Counters record how often each task ran.
 * Most tests set a quick retry policy, and one observes the runner's own default policy.
 */
package ch.ethz.id.sws.swc.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.failsafe.RetryPolicy;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** J25: a service call run again on the handled failure, until it succeeds or the retries run out. */
class FailsafeRunnerTest {

	@Test
	void retriesUntilTheCallSucceeds() throws Throwable {
		AtomicInteger calls = new AtomicInteger();
		CompletableFuture<Void> run = new FailsafeRunner<>(IOException.class).setRetryPolicy(quick(3))
				.run(() -> {
					// The first two calls fail and the third succeeds, so three retries are enough
					// and exactly three calls happen.
					if (calls.incrementAndGet() < 3) {
						throw new IOException("service down");
					}
				});

		run.get(10, TimeUnit.SECONDS);
		assertEquals(3, calls.get());
	}

	@Test
	void givesUpAfterTheLastRetry() throws Throwable {
		AtomicInteger calls = new AtomicInteger();
		IOException failure = new IOException("service down");
		CompletableFuture<Void> run = new FailsafeRunner<>(IOException.class).setRetryPolicy(quick(2))
				.run(() -> {
					calls.incrementAndGet();
					throw failure;
				});

		ExecutionException thrown = assertThrows(ExecutionException.class, () -> run.get(10, TimeUnit.SECONDS));
		assertSame(failure, thrown.getCause());
		// Two retries after the first call give three calls, and the exact exception of the last
		// one becomes the cause.
		assertEquals(3, calls.get());
	}

	@Test
	void defaultPolicyWaitsBeforeRetryingAndRetriesOnlyTheGivenType() throws Throwable {
		AtomicInteger ioCalls = new AtomicInteger();
		CompletableFuture<Void> io = new FailsafeRunner<>(IOException.class).run(() -> {
			ioCalls.incrementAndGet();
			throw new IOException("service down");
		});
		AtomicInteger otherCalls = new AtomicInteger();
		CompletableFuture<Void> other = new FailsafeRunner<>(IOException.class).run(() -> {
			otherCalls.incrementAndGet();
			throw new IllegalStateException("bug");
		});

		// IllegalStateException is not the handled type, so the future fails after a single call,
		// without a retry.
		ExecutionException thrown = assertThrows(ExecutionException.class, () -> other.get(5, TimeUnit.SECONDS));
		assertEquals(IllegalStateException.class, thrown.getCause().getClass());
		assertEquals(1, otherCalls.get());
		// After a second the IOException task has still run only once and is not done, so the
		// default delay before the first retry must exceed that second.
		Thread.sleep(1000);
		assertFalse(io.isDone());
		assertEquals(1, ioCalls.get());
		// Cancelled so that the pending retry does not outlive the test.
		io.cancel(true);
	}

	private static RetryPolicy<Object> quick(int retries) {
		// A 10 ms delay keeps the tests fast, and the policy handles IOException just as the
		// runner's constructor does.
		return RetryPolicy.builder().handle(IOException.class).withDelay(Duration.ofMillis(10)).withMaxRetries(retries)
				.build();
	}
}
