/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.x509;

import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.doctype.VIICertEntry;

import java.util.Date;

public interface X509Controller extends VIIController {
    Date getValidationTimeFor(VIICertEntry certificateEntry, Date suggestedValidationTime);
}
