/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A reason for a signal; sorted by ord, then key; equal when the keys are equal. */
public final class SignalReason implements Comparable<SignalReason> {
    private final Signal signal;
    private final int ord;
    private final String key;
    private final String bundleBaseName;

    private SignalReason(Signal signal, int ord, String key, String bundleBaseName) {
        this.signal = signal;
        this.ord = ord;
        this.key = key;
        this.bundleBaseName = bundleBaseName;
    }

    public static SignalReason newInstance(Signal signal, int ord, String key, String bundleBaseName) {
        return new SignalReason(signal, ord, key, bundleBaseName);
    }

    public String getKey() {
        return key;
    }

    /** The text of the key in its bundle; the key itself when the bundle has none. */
    public String getText(Locale locale) {
        try {
            return ResourceBundle.getBundle(bundleBaseName, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    @Override
    public int compareTo(SignalReason o) {
        return ord != o.ord ? Integer.compare(ord, o.ord) : key.compareTo(o.key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalReason && key.equals(((SignalReason) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
