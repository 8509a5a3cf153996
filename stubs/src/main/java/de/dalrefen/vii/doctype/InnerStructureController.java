/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.vii.VIIController;

import java.io.File;

public interface InnerStructureController extends VIIController {
    boolean isProcessingDesiredFor(File innerStructureContentFile, VIIDocumentEntry parentDocEntry);
}
