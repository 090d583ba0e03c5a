/*
 * Three modes, whose constants are also gathered once into a static EntryList.
 */
package app.value;

import enums.EntryList;
import enums.EntryLists;

public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    private static final EntryList entries = EntryLists.create(values());
}
