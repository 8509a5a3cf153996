/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.doctype.VIIEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;

public class OSCISignatureEntry extends VIISignatureEntry {
    public OSCISignatureEntry(VIIEntry parent) {
        super(parent);
    }
}
