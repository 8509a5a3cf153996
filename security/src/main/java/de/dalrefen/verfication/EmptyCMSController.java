/*
 * Answers no to every question the VII engine asks: it offers no content file candidates,
 * processes no embedded files and validates no certificates. Unlike DefaultVIIController, it sets
 * up no temp file manager and no issuer store.
 */
package de.dalrefen.verfication;

import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSController;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class EmptyCMSController implements VIIController, CMSController {

    @Override
    public List<File> getContentFileCandidates(File signatureFile) {
	return Collections.emptyList();
    }

    @Override
    public boolean isProcessingDesiredFor(File innerStructureContentFile, VIIDocumentEntry parentEntry) {
	return false;
    }

    @Override
    public boolean isValidationDesired(VIICertEntry certificateEntry) {
	return false;
    }

}
