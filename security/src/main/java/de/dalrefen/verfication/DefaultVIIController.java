/*
 * Supplies the VII verification engine with policy callbacks: which certificates to validate,
 * which embedded files to process, and how OSCI transport signatures are treated. The constructor
 * creates a VIITempFileManagerImplGC for the given directory. If the factory's static issuer store
 * is still unset, it also fills that store from a PKCS#12 keystore on the classpath. Apart from
 * getTempFileManager, the methods read no instance state.
 */
package de.dalrefen.verfication;

import de.dalrefen.vii.IssuerStoreImpl;
import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.VIITempFileManager;
import de.dalrefen.vii.VIITempFileManagerHolder;
import de.dalrefen.vii.algo.impl.VIICertEntryParameterizedAlgorithmFactory;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.InnerStructureController;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSController;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.osci.OSCIAttachmentEntry;
import de.dalrefen.vii.doctype.osci.OSCIController;
import de.dalrefen.vii.doctype.osci.OSCISignatureEntry;
import de.dalrefen.vii.doctype.osci.TransportSignatureCertEntry;
import de.dalrefen.vii.doctype.pades.PAdESRevisionEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultVIIController implements VIIController, InnerStructureController, CMSController,
	VIITempFileManagerHolder, OSCIController {
    private static final Logger LOG = LogManager.getLogger(DefaultVIIController.class);

    private final VIITempFileManager manager;

    public DefaultVIIController(File tmpDir) {
	manager = new VIITempFileManagerImplGC(tmpDir);
	// The store is static, so instances created later reuse it; if loading fails it stays null and
	// the next construction tries again.
	if (VIICertEntryParameterizedAlgorithmFactory.issuerStore == null) {
	    final KeyStore keyStore = getIssuerKeyStore();
	    if (null != keyStore) {
		VIICertEntryParameterizedAlgorithmFactory.issuerStore = new IssuerStoreImpl(keyStore, "BC");
	    }
	}
    }

    /**
     * A missing resource gives null directly. A missing "BC" provider or a load error is logged
     * and also gives null, and an opened stream is always closed.
     */
    private KeyStore getIssuerKeyStore() {
	final InputStream in = DefaultVIIController.class.getResourceAsStream("/issuers/issuerQualified.p12");
	if (in != null) {
	    try {
		final KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
		keyStore.load(in, "<keystore-password>".toCharArray());
		return keyStore;
	    } catch (Exception ex) {
		LOG.error("", ex);
	    } finally {
		try {
		    in.close();
		} catch (IOException ex) {
		    LOG.debug("");
		}
	    }
	}
	return null;
    }

    @Override
    public boolean isValidationDesired(VIICertEntry certificateEntry) {
	// Certificates outside OSCI transport signatures are always validated. A transport signature
	// certificate, or one whose parent is an OSCI signature entry, is validated only while its
	// cumulated signal is NONE or YELLOW, so GREEN or RED skips it.
	if (!(certificateEntry instanceof TransportSignatureCertEntry)
		&& !(certificateEntry.getParent() instanceof OSCISignatureEntry)) {
	    return true;
	}
	return certificateEntry.getIdentityObject().getCumulated() == Signal.NONE
		|| certificateEntry.getIdentityObject().getCumulated() == Signal.YELLOW;
    }

    @Override
    public boolean isProcessingDesiredFor(File innerStructureContentFile, VIIDocumentEntry parentDocEntry) {
	// no validation for OSCIAttachments
	if (parentDocEntry instanceof OSCIAttachmentEntry) {
	    return false;
	}
	final String fn = innerStructureContentFile.getName();
	// Inside CMS, only a .zip file, matched case-insensitively, is processed, and only when the
	// signature is not detached; other CMS content is skipped.
	if (parentDocEntry instanceof CMSDocumentEntry) {
	    if (fn.toLowerCase().endsWith(".zip")) {
		final boolean isDetached = ((CMSDocumentEntry) parentDocEntry).isDetached();
		LOG.info("is detached? " + isDetached);
		return !isDetached;
	    }
	    return false;
	}
	LOG.info("filename:" + innerStructureContentFile.getName() + " -> parentDocEntry:" + parentDocEntry);
	// Everything else is processed only under a PAdES revision, and only if VIIUtils classes the
	// name as CMS or PDF.
	if (!(parentDocEntry instanceof PAdESRevisionEntry)) {
	    return false;
	}
	return VIIUtils.isCMSFile(fn) || VIIUtils.isPDFFile(fn);
    }

    @Override
    public List<File> getContentFileCandidates(File signatureFile) {
	// Offers no candidate content files for any signature file.
	return Collections.emptyList();
    }

    @Override
    public VIITempFileManager getTempFileManager() {
	return manager;
    }

    /*
     * OSCI Interface
     */
    @Override
    public boolean isProcessingOfOSCITransportSignatureDesired() {
	return true;
    }

    @Override
    public boolean doShowOtherAuthorsAsFurtherOriginators() {
	return true;
    }

    @Override
    public boolean doFailForMissingOSCITransportSignatureCertificate() {
	// A missing transport signature certificate does not make processing fail.
	return false;
    }
}
