/*
 * Hands out a new RetryPolicy built from fixed arguments 2, 1 and 10 on each call.
 */
package app.value;

final class DefaultOptions {
    public static final DefaultOptions INSTANCE = new DefaultOptions();

    private DefaultOptions() {}

    public static final RetryPolicy createDefault() {
        return new RetryPolicy(2, 1, 10);
    }
}
