/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vii.doctype.VIICertEntry;

public interface VIIController {
    boolean isValidationDesired(VIICertEntry certificateEntry);
}
