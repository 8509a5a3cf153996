/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.vii.doctype.SourceDocument;

import java.io.File;

/** A CMS signature file and its detached content, or null. */
public class CMSDocument extends SourceDocument {
    public final File contentFile;

    public CMSDocument(File signature, File contentFile) {
        super(signature);
        this.contentFile = contentFile;
    }
}
