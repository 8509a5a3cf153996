/*
 * Static helpers that classify attachments by file name and decide from parsed document entries
 * whether signed content is present. Both list checks first remove PDF entries without signatures
 * from the list they are given, so they change the caller's list. They then scan the remaining
 * entries and the direct children of ZIP entries. They differ only in how unparsable entries
 * count: mustProduceInspectionsheetForSignedAttachments returns true on them, while
 * containsSignedAttachments passes over them.
 */
package de.dalrefen.verfication;

import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VIIUtils {

	private static final Logger LOG = LogManager.getLogger(VIIUtils.class);
	/**
	 * Compared against the lower-cased text after the last dot in isCMSFile.
	 */
	private static final String[] FILE_EXTENSION_PKCS7 = new String[] { "p7", "p7s", "p7m", "pkcs7" };
	
	public static boolean isCMSFile(String _name) {
		if ((_name == null) || ("".equals(_name))) {
			return false;
		}
		_name = _name.toLowerCase(Locale.getDefault());
		// With no dot, index is 0 and the whole name is the suffix, so a bare "p7s" matches. For
		// "Doc.P7M" the suffix is "p7m", which also matches.
		int index = _name.lastIndexOf(".") + 1;
		CharSequence suffix = _name.subSequence(index, _name.length());
		for (int i = 0; i < FILE_EXTENSION_PKCS7.length; i++) {
			if (FILE_EXTENSION_PKCS7[i].equals(suffix)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPDFFile(String name) {
		// The name must be non-null. The match ignores case, so "A.PDF" gives true.
		return name.toLowerCase().endsWith(".pdf");
	}

	public static boolean mustProduceInspectionsheetForSignedAttachments(List<VIIDocumentEntry> _cms) {
		// remove unsigned pdf files.
		for (Iterator<VIIDocumentEntry> it = _cms.iterator(); it.hasNext();) {
			VIIDocumentEntry docEntry = it.next();
			if ((docEntry instanceof PAdESDocumentEntry) && (docEntry.totalSignatureCount() == 0)) {
				// Removal goes through the iterator, so the list must support remove and no
				// ConcurrentModificationException arises.
				it.remove();
			}
		}
		for (VIIDocumentEntry docEntry : _cms) {
			if (docEntry instanceof UnparsableDocumentEntry) {
				return true;
			}
			if (docEntry.hasSignatureChilds()) {
				return true;
			}
			if ((docEntry instanceof PAdESDocumentEntry) && (docEntry.totalSignatureCount() > 0)) {
				return true;
			}
			if (docEntry instanceof ZIPDocumentEntry) {
				// Only the direct children of a ZIP entry are inspected here.
				for (VIIDocumentEntry child : docEntry.getDocumentChilds()) {
					if (child instanceof UnparsableDocumentEntry) {
						return true;
					}
					if (child.totalSignatureCount() > 0) { 
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean containsSignedAttachments(List<VIIDocumentEntry> _cms) {
		// remove unsigned pdf files.
		for (Iterator<VIIDocumentEntry> it = _cms.iterator(); it.hasNext();) {
			VIIDocumentEntry docEntry = it.next();
			if ((docEntry instanceof PAdESDocumentEntry) && (docEntry.totalSignatureCount() == 0)) {
				it.remove();
			}
		}
		for (VIIDocumentEntry docEntry : _cms) {
			if (docEntry instanceof UnparsableDocumentEntry) {
				// Unparsable entries are skipped here, where
				// mustProduceInspectionsheetForSignedAttachments would return true.
				continue;
			}
			if (docEntry.hasSignatureChilds()) {
				return true;
			}
			if ((docEntry instanceof PAdESDocumentEntry) && (docEntry.totalSignatureCount() > 0)) {
				return true;
			}
			if (docEntry instanceof ZIPDocumentEntry) {
				for (VIIDocumentEntry child : docEntry.getDocumentChilds()) {
					if (child instanceof UnparsableDocumentEntry) { 
						continue;
					}
					if (child.totalSignatureCount() > 0) { 
						return true;
					}
				}
			}
		}
		return false;
	}

	public static File createNewTempFile(File tempDir, String name) {
		LOG.info("filename: " + name);
		if (!tempDir.exists()) {
			if (!tempDir.mkdirs()) {
				LOG.warn("could not create dir: " + tempDir);
			}
		}
		File tempFile = new File(tempDir, name);
		// An existing file is logged and reused. If the directory could not be made, createNewFile
		// throws an IOException, which is wrapped in a RuntimeException.
		if (tempFile.exists()) {
			LOG.warn("temp file already exists: " + tempFile);
			return tempFile;
		}
		try {
			if (!tempFile.createNewFile()) {
				LOG.warn("Cannot create temporary file " + tempFile);
			}
			return tempFile;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


}
