/*
 * Int codes for ad callback events: negative for dismissal and failure, positive for load, click
 * and success.
 */
package app.ads;

public enum CallbackCode {
    DISMISSED(-2),
    FAIL(-1),
    LOAD(10),
    LOAD_SUCC(11),
    CLICKED(12),
    SUCC(9999);
    private final int code;
    CallbackCode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}
