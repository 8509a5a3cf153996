/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import java.io.File;

/** A plain file, e.g. inner content offered to the plug-ins. */
public class FileDocument extends SourceDocument {
    public FileDocument(File file) {
        super(file);
    }
}
