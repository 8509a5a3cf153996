/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.VIIParser;
import de.dalrefen.vii.VIITempFileManager;

public abstract class AbstractVIIParser<S extends SourceDocument, E extends VIIDocumentEntry> implements VIIParser {
    protected final VIIConfiguration vii;
    protected VIITempFileManager tempFileManager;
    protected S currentSource;
    protected E currentDocumentEntry;

    public AbstractVIIParser(VIIConfiguration vii) {
        this.vii = vii;
    }

    @Override
    public void setTempFileManager(VIITempFileManager tempFileManager) {
        this.tempFileManager = tempFileManager;
    }
}
