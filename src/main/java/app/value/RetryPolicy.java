/*
 * How a failed call is retried: at most maxRetries more tries, waiting initialDelay at first and
 * never more than maxDelay between tries.
 */
package app.value;

public record RetryPolicy(int maxRetries, int initialDelay, int maxDelay) {
}
