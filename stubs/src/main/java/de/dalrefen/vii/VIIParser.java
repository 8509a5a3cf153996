/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

public interface VIIParser {
    boolean canOpen(SourceDocument source);

    /** Adds the entry of the source to parent. */
    void parse(VIIDocumentEntry parent) throws Exception;

    void setTempFileManager(VIITempFileManager tempFileManager);
}
