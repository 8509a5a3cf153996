/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** A signed content element of a message. */
public class OSCIAttachmentEntry extends VIIDocumentEntry {
    public OSCIAttachmentEntry(VIIDocumentEntry parent) {
        super(parent);
    }
}
