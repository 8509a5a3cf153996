/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.unparsable;

import de.dalrefen.vii.common.Description;
import de.dalrefen.vii.common.DescriptionLocalizableCaption;
import de.dalrefen.vii.common.SignalReasons;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** A file that could not be read. */
public class UnparsableDocumentEntry extends VIIDocumentEntry {
    private SourceDocument unparsable;

    public UnparsableDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }

    public void setUnparsable(SourceDocument source) {
        this.unparsable = source;
    }

    @Override
    public Description getDocumentDescription() {
        return new DescriptionLocalizableCaption("doctype.unparsable", getFilename(), SignalReasons.BUNDLE);
    }
}
