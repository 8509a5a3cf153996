/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** The message: its transport signature and, as children, its signed content elements. */
public class OSCIDocumentEntry extends VIIDocumentEntry {
    public OSCIDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }
}
