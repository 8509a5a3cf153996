/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

public enum Signal {
    NONE("none"), GREEN("green"), YELLOW("yellow"), RED("red");

    public final String light;

    Signal(String light) {
        this.light = light;
    }

    /** The worse of the two; null counts as NONE. */
    public static Signal max(Signal a, Signal b) {
        if (a == null) {
            return b == null ? NONE : b;
        }
        return b == null || a.compareTo(b) >= 0 ? a : b;
    }
}
