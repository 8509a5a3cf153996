/* Stand-in for the business card library; not the library itself. */
package de.dalrefen.businesscard;

import java.util.EnumMap;
import java.util.Map;

public class BusinessCard {
    private final Map<BCKey, String> values = new EnumMap<>(BCKey.class);

    public String get(BCKey key) {
        return values.get(key);
    }

    public void set(BCKey key, String value) {
        values.put(key, value);
    }
}
