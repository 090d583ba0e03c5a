/*
 * Three shared Symbol instances named NULL, UNINITIALIZED and DONE, used as sentinel values
 * distinct from any real data.
 */
package app.flow;

import app.coroutineinternal.Symbol;

public abstract class UnsetMarkers {
    public static final Symbol nullToken = new Symbol("NULL");
    public static final Symbol uninitializedToken = new Symbol("UNINITIALIZED");
    public static final Symbol doneToken = new Symbol("DONE");
}
