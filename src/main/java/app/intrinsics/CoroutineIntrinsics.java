/*
 * Holds the marker that a suspending call returns when it suspended instead of giving a result.
 */
package app.intrinsics;

import app.coroutineinternal.Symbol;

public final class CoroutineIntrinsics {
    private static final Symbol COROUTINE_SUSPENDED = new Symbol("COROUTINE_SUSPENDED");

    private CoroutineIntrinsics() {
    }

    public static Object getCoroutineSuspended() {
        return COROUTINE_SUSPENDED;
    }
}
