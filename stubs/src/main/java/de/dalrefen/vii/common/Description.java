/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

import java.util.Locale;

public interface Description {
    String getCaption(Locale locale);
}
