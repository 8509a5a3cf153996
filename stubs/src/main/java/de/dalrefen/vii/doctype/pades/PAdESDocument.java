/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.pades;

import de.dalrefen.vii.doctype.SourceDocument;

import java.io.File;

public class PAdESDocument extends SourceDocument {
    public PAdESDocument(File pdf) {
        super(pdf);
    }
}
