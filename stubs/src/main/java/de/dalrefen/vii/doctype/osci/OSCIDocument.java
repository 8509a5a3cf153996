/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.vii.doctype.SourceDocument;

import java.io.File;

/** An OSCI message file. */
public class OSCIDocument extends SourceDocument {
    public OSCIDocument(File message) {
        super(message);
    }
}
