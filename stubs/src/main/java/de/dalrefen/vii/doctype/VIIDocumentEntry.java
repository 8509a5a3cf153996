/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.vii.common.Description;
import de.dalrefen.vii.common.DescriptionLocalizableCaption;
import de.dalrefen.vii.common.SignalReasons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A document of the result tree with its document and signature children. */
public class VIIDocumentEntry extends VIIEntry {
    private String filename;
    private File cachedFile;
    private final List<VIIDocumentEntry> documentChilds = new ArrayList<>();
    private final List<VIISignatureEntry> signatureChilds = new ArrayList<>();

    public VIIDocumentEntry(VIIDocumentEntry parent) {
        super(parent);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public File getCachedFile() {
        return cachedFile;
    }

    public void setCachedFile(File cachedFile) {
        this.cachedFile = cachedFile;
    }

    /** The live list of document children. */
    public List<VIIDocumentEntry> getDocumentChilds() {
        return documentChilds;
    }

    public void addDocumentEntry(VIIDocumentEntry child) {
        child.setParent(this);
        documentChilds.add(child);
    }

    public VIIDocumentEntry getDocument(int i) {
        return documentChilds.get(i);
    }

    public int documentChildCount() {
        return documentChilds.size();
    }

    public List<VIISignatureEntry> getSignatureChilds() {
        return signatureChilds;
    }

    public void addSignatureEntry(VIISignatureEntry signature) {
        signature.setParent(this);
        signatureChilds.add(signature);
    }

    public boolean hasSignatureChilds() {
        return !signatureChilds.isEmpty();
    }

    /** Its own signatures and those of all descendants. */
    public int totalSignatureCount() {
        int count = signatureChilds.size();
        for (VIIDocumentEntry child : documentChilds) {
            count += child.totalSignatureCount();
        }
        return count;
    }

    public Description getDocumentDescription() {
        return new DescriptionLocalizableCaption("doctype.document", filename, SignalReasons.BUNDLE);
    }
}
