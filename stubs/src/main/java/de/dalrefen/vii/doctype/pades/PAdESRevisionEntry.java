/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** The revision of a PDF that one signature covers. */
public class PAdESRevisionEntry extends VIIDocumentEntry {
    public PAdESRevisionEntry(VIIDocumentEntry parent) {
        super(parent);
    }
}
