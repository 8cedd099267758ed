package ch.ethz.id.sws.swc.core.util;

import dev.failsafe.Failsafe;
import dev.failsafe.RetryPolicy;
import dev.failsafe.function.CheckedRunnable;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> This class provides a wrapper for functionality which apart from standard
 * runtime exceptions can also throw checked exceptions (of class specifies).
 * This class can be used as a wrapper to perform some service calls in a
 * try-catch block, retrying them when they fail. </p>
 * 
 * <p> A default wrapper provided. The retry settings specified by default are
 * {@code DFT_RETRY_DELAY} and retrys {@code DFT_MAX_RETRIES} (handle up to 3
 * failures). If a customly set {@link RetryPolicy} is set they wil be used
 * instead. </p>
 * 
 * @param <T>
 *            Exception type to handle
 */
public class FailsafeRunner<T extends Exception> {

    private static final Logger LOG = LoggerFactory.getLogger(FailsafeRunner.class);

    public static final Duration DFT_RETRY_DELAY = Duration.ofSeconds(10);
    public static final int DFT_MAX_RETRIES = 3;

    /**
     * Lazily set to the default on the first run if none was provided.
     */
    private RetryPolicy<Object> policy;
    private final Class<T> type;

    public FailsafeRunner(Class<T> type) {
        this.type = type;
    }

    /**
     * This method allows to set a RetryPolicy. If not used the default policy
     * is set. If it is set all previous set RetryPolicy are overwritten.
     * 
     * @param policy
     *            RetryPolicy instance to set.
     * @return Self instance for fluent method invocation.
     */
    public FailsafeRunner<T> setRetryPolicy(RetryPolicy<Object> policy) {
        this.policy = policy;
        return this;
    }

    /**
     * This is the end-method of the wrapper. The given CheckedRunnable is
     * executed asynchronously and rerun upon failures according to the
     * RetryPolicy.
     * 
     * @param runnable
     *            CheckedRunnable to execute and rerun upon failures.
     * @return CompletableFuture linked to the runnable execution.
     * @throws Throwable
     *             Unexpected runtime exceptions.
     */
    public CompletableFuture<Void> run(CheckedRunnable runnable) throws Throwable {
        if (policy == null) {
            policy = createDefault();
        }
        // Returns immediately; failures after the last retry complete the future exceptionally.
        return Failsafe.with(policy).runAsync(runnable);
    }

    /**
     * Retries only exceptions of the configured type: up to 3 retries, 10 s apart, so 4 attempts
     * in total.
     */
    private RetryPolicy<Object> createDefault() {
        return RetryPolicy.builder()
                .handle(type)
                .onRetry(e -> LOG.warn("Try to the service failed: {}!", e))
                .withDelay(DFT_RETRY_DELAY)
                .withMaxRetries(DFT_MAX_RETRIES)
                .build();
    }
}
