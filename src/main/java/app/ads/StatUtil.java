/*
 * Declares a static int-taking report method that returns without doing anything, so calls to it
 * have no effect.
 */
package app.ads;

public abstract class StatUtil {

    // 空实现
    public static void report(int num) {
    }
}
