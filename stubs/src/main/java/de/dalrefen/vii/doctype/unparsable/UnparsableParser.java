/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.unparsable;

import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** Adds an UnparsableDocumentEntry for a source no parser can open. */
public class UnparsableParser extends AbstractVIIParser<SourceDocument, UnparsableDocumentEntry> {

    public UnparsableParser(VIIConfiguration vii, SourceDocument source) {
        super(vii);
        currentSource = source;
    }

    @Override
    public boolean canOpen(SourceDocument source) {
        return true;
    }

    @Override
    public void parse(VIIDocumentEntry parent) {
        currentDocumentEntry = new UnparsableDocumentEntry(null);
        currentDocumentEntry.setFilename(currentSource.signatureFile.getName());
        currentDocumentEntry.setCachedFile(currentSource.signatureFile);
        currentDocumentEntry.setUnparsable(currentSource);
        parent.addDocumentEntry(currentDocumentEntry);
    }
}
