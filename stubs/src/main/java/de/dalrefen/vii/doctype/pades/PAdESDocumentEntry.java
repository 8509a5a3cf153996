/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** A PDF; its children are one PAdESRevisionEntry per signature. */
public class PAdESDocumentEntry extends VIIDocumentEntry {
    public PAdESDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }
}
