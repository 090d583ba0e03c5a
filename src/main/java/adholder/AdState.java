/*
 * The state of a loaded full-screen ad held by AdsManager: READY once loaded and waiting to be
 * shown, PLAYING once it is on screen. The holders keep it as its int code.
 */
package adholder;

public enum AdState {
    READY(1),
    PLAYING(2);

    private final int code;

    AdState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
