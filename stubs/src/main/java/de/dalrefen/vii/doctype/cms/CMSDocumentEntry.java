/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;

public class CMSDocumentEntry extends VIIDocumentEntry {
    private boolean detached;
    private File contentFile;

    public CMSDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public File getContentFile() {
        return contentFile;
    }

    public void setContentFile(File contentFile) {
        this.contentFile = contentFile;
    }
}
