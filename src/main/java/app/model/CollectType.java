/*
 * The action sent with an offline message when the player handles it: COLLECT takes the gift.
 */
package app.model;

public final class CollectType {
    public static final int COLLECT = 1;

    private CollectType() {
    }
}
