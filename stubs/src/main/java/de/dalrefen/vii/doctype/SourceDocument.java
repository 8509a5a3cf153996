/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import java.io.File;

/** A file handed to the engine. */
public class SourceDocument {
    public File signatureFile;

    public SourceDocument(File signatureFile) {
        this.signatureFile = signatureFile;
    }
}
