/*
 * Stand-in for the maker's archive SDK's save callback.
 */
package archive;

public interface ArchiveSaveCallback {
    void onSavedSuccess();

    void onSavedFailed(int code, String msg);
}
