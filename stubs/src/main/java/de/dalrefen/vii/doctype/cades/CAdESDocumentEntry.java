/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cades;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;

/** Named by the project; the stand-in creates none. */
public class CAdESDocumentEntry extends VIIDocumentEntry {
    private boolean detached;
    private File contentFile;

    public CAdESDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }

    public boolean isDetached() {
        return detached;
    }

    public File getContentFile() {
        return contentFile;
    }
}
