/*
 * Holds one static flag shared across the process; it starts false, and the setter also accepts
 * null.
 */
package mylib;

public class IsApiRunning {
    static Boolean isApiRunning = false;

    public static Boolean getIsApiRunning() {
        return isApiRunning;
    }

    public static void setIsApiRunning(Boolean isApiRunning) {
        IsApiRunning.isApiRunning = isApiRunning;
    }
}
