/*
 * Stand-in for the analytics ("point") SDK's init callback: hears whether the SDK started.
 */
package pointinit;

public interface PointInitCallback {
    void onInitSuccess();

    void onInitFailed(String error);
}
