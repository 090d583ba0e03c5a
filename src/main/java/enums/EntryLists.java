/*
 * Builds the entry list of an enum from its values().
 */
package enums;

public final class EntryLists {
    private EntryLists() {
    }

    public static <E extends Enum<E>> EntryList<E> create(E[] entries) {
        return new EntryList<>(entries);
    }
}
