/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.vii.doctype.InnerStructureController;

import java.io.File;
import java.util.List;

public interface CMSController extends InnerStructureController {
    /** Files that may hold the detached content of the signature. */
    List<File> getContentFileCandidates(File signatureFile);
}
