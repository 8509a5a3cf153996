/*
 * Runs signature verification for OSCI messages, attachment lists, single files, CMS documents and
 * certificates, and writes XML or HTML inspection sheets from the results. The class is a lazily
 * built singleton whose constructor reads the static provider name and temp directory set by
 * initWith. Verifying VII instances come from a VIIHolder pool: each pooled process method borrows
 * one, points it at the caller's temp folder and XKMS server, builds and performs a request, and
 * hands the instance back in a finally block. The two HTML sheets are shared objects configured
 * once in the constructor and adjusted per call under a lock.
 */
package de.dalrefen.verfication;

import bos.vr.profile.v1_3.osci.ProofOfOriginCodeList;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.verfication.zip.ZIPDocument;
import de.dalrefen.verfication.zip.ZIPPlugIn;
import de.dalrefen.vi.InspectionSheet;
import de.dalrefen.vi.html.HTMLInspectionSheet;
import de.dalrefen.vi.xml.XMLInspectionSheet;
import de.dalrefen.vii.VII;
import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.VIIRequest;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.VIITemporaryDirectoryHolder;
import de.dalrefen.vii.common.AbstractHolder;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.common.SignalReason;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocument;
import de.dalrefen.vii.doctype.cms.CMSPlugIn;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.dalrefen.vii.doctype.osci.OSCIPlugIn;
import de.dalrefen.vii.doctype.pades.PAdESDocument;
import de.dalrefen.vii.doctype.pades.PAdESPlugIn;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;
import de.dalrefen.vii.doctype.x509.X509Controller;
import de.dalrefen.vii.doctype.x509.X509Document;
import de.dalrefen.vii.doctype.x509.X509PlugIn;
import de.dalrefen.vii.xkms.XKMSServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedSet;

public class Verification {

	/**
	 * Supplies the localized header and signal texts for the HTML sheets.
	 */
	private static final ResourceBundle res = ResourceBundle.getBundle(Verification.class.getName());

	private static String securityProviderName;
	private static File tempDirectory;

	/**
	 * Pool of configured VII instances, borrowed with get and handed back with recycle.
	 */
	private VIIHolder viiHolder;

	/**
	 * Shared sheet for OSCI messages and signed attachments. Its settings are overwritten on every
	 * use, so each user locks on it.
	 */
	private HTMLInspectionSheet htmlOSCI;

	private HTMLInspectionSheet htmlCert;

	/**
	 * initWith must run first; the singleton then keeps the provider name and temp directory from
	 * that first call.
	 */
	public static synchronized Verification getInstance() {
		// Only the provider name is tested; a null temp directory passes through to the holder.
		if (securityProviderName == null) {
			throw new IllegalStateException(
					Verification.class.getSimpleName() + " not inited! call " + Verification.class.getSimpleName()
							+ ".initWith(String _securityProviderName) before.");
		}
		if (singleton == null) {
			singleton = new Verification();
		}
		return singleton;
	}

	public synchronized void createXMLIS(VIIResponse response, String customResultBlock, File file) {
		VII vii = viiHolder.get();
		try {
			XMLInspectionSheet xmlAll = vii.newInspectionSheet(InspectionSheet.Output.XML);
			xmlAll.setFormatOutputXML(true);
			xmlAll.setWriteDocumentContent(false);
			// A null block adds no ProofOfOrigin entry. Otherwise the text is mapped through
			// ProofOfOriginCodeList.fromValue.
			ProofOfOriginCodeList proofOfOrigin = customResultBlock == null ?
					null : ProofOfOriginCodeList.fromValue(customResultBlock);
			if (proofOfOrigin != null) {
				xmlAll.addAdditionalData("ProofOfOrigin", proofOfOrigin);
			}
			xmlAll.process(response, file);
		} finally {
			// Recycling in finally returns the borrowed VII to the pool even when processing
			// throws.
			viiHolder.recycle(vii);
		}
	}

	public synchronized void createXMLIS(VIIResponse response, File file) {
		createXMLIS(response, null, file);
	}

	public void createOSCIHTMLIS(VIIResponse response, int documentIndex, File file) {
		// Uses no custom result block and shows the OSCI transport signature results.
		createOSCIHTMLIS(response, null, true, documentIndex, file);
	}

	public void createOSCIHTMLIS(VIIResponse response, String customResultBlock, boolean showOSCITransportSignatureResults, int documentIndex, File file) {
		// Every method that uses htmlOSCI sets the header, signal text, result block and transport
		// flag before process, all under this lock, so no setting from one call leaks into another
		// thread's sheet.
		synchronized (htmlOSCI) {
			htmlOSCI.setCustomHeaderText(res.getString("inspectionsheet.osci.title"));
			htmlOSCI.setCustomSignalText(res.getString("general.signalreason.overall_green"));
			htmlOSCI.setCustomResultBlock(customResultBlock);
			htmlOSCI.setShowOSCITransportSignatureResults(showOSCITransportSignatureResults);
			htmlOSCI.process(response, documentIndex, file);
		}
	}

	public void createOSCIHTMLIS(VIIResponse response, int documentIndex, File file, String title) {
		createOSCIHTMLIS(response, null, documentIndex, file, title);
	}

	public void createOSCIHTMLIS(VIIResponse response, String customResultBlock, int documentIndex, File file, String _title) {
		synchronized (htmlOSCI) {
			// The caller's title replaces the localized OSCI header.
			htmlOSCI.setCustomHeaderText(_title);
			htmlOSCI.setCustomSignalText(res.getString("general.signalreason.overall_green"));
			htmlOSCI.setCustomResultBlock(customResultBlock);
			htmlOSCI.setShowOSCITransportSignatureResults(true);
			htmlOSCI.process(response, documentIndex, file);
		}
	}

	public void createSAttHTMLIS(VIIResponse response, File file) {
		synchronized (htmlOSCI) {
			htmlOSCI.setCustomHeaderText(res.getString("inspectionsheet.signed_attachments.title"));
			htmlOSCI.setCustomSignalText(res.getString("general.signalreason.overall_green"));
			// The result block is reset to null so that a block from an earlier call does not
			// appear on this sheet.
			htmlOSCI.setCustomResultBlock(null);
			htmlOSCI.setShowOSCITransportSignatureResults(true);
			htmlOSCI.process(response, file);
		}
	}

	public void createHtml(VIIResponse response, File file, String _title) {
		synchronized (htmlOSCI) {
			htmlOSCI.setCustomHeaderText(_title);
			htmlOSCI.setCustomSignalText(res.getString("general.signalreason.overall_green"));
			htmlOSCI.setCustomResultBlock(null);
			htmlOSCI.setShowOSCITransportSignatureResults(true);
			htmlOSCI.process(response, file);
		}
	}

	public void createHtml(VIIResponse response, String customResultBlock, File file, String _title) {
		synchronized (htmlOSCI) {
			htmlOSCI.setCustomHeaderText(_title);
			htmlOSCI.setCustomSignalText(res.getString("general.signalreason.overall_green"));
			htmlOSCI.setCustomResultBlock(customResultBlock);
			htmlOSCI.setShowOSCITransportSignatureResults(true);
			htmlOSCI.process(response, file);
		}
	}

	/**
	 * htmlCert keeps the settings from the constructor; this method locks the Verification
	 * instance rather than the sheet.
	 */
	public synchronized void createCertHTMLIS(VIIResponse response, File file) {
		htmlCert.process(response, file);
	}

	public static void initWith(String _securityProviderName, File _tempDirectory) {
		// Both values are stored for the constructor without any validation.
		securityProviderName = _securityProviderName;
		tempDirectory = _tempDirectory;
	}

	private Verification() {
		// Reads the static fields, which is why getInstance refuses to run before initWith.
		viiHolder = new VIIHolder(securityProviderName, tempDirectory);
		// One VII is borrowed only to create the two sheets and is recycled right after.
		VII vii = viiHolder.get();
		try {

			// a HTMLInspectionSheet for OSCI messages and signed attachments.
			htmlOSCI = vii.newInspectionSheet(InspectionSheet.Output.HTML);
			htmlOSCI.setShortDetails(true);
			// Only the OSCI sheet gets the short OSCI structure; htmlCert does not set it.
			htmlOSCI.setShortOSCIStructure(true);
			htmlOSCI.setShowOverallStatus(true);

			// a HTMLInspectionSheet for cert details and short validation
			// result.
			htmlCert = vii.newInspectionSheet(InspectionSheet.Output.HTML);
			htmlCert.setShortDetails(true);
			htmlCert.setShowOverallStatus(true);

		} finally {
			viiHolder.recycle(vii);
		}

	}

	private static Verification singleton;

	public VIIResponse process(File _tempFolder, XKMSServer _xkmsServer, OSCIDocument osciDocument, List<File> _attachments) {
		return process(_tempFolder, _xkmsServer, osciDocument, _attachments, true);
	}

	public VIIResponse process(File _tempFolder, XKMSServer _xkmsServer, OSCIDocument osciDocument, List<File> _attachments, boolean requestSignatureMandatoryFound) {
		VII vii = viiHolder.get();
		try {
			((VIITemporaryDirectoryHolder) vii.getTempFileManager()).setTempDirectory(_tempFolder);
			vii.setXKMSServer(_xkmsServer);

			VIIRequest req = vii.newRequest();

			boolean isEmpty = true;

			if(osciDocument != null) {
				req.add(osciDocument);
				isEmpty = false;
			}

			// A copy, so that the PDF pass can skip CMS containers and their content files without
			// touching the caller's list.
			List<File> cleanedUpAttachmentList = new ArrayList<>(_attachments);
			
			// search zip files
			for (File attachment : cleanedUpAttachmentList) {
				// ZIP detection runs over the full list, before any CMS removal.
				if(attachment.getName().toLowerCase().endsWith(".zip")) {
					ZIPDocument zip = new ZIPDocument(attachment);
					req.addAs(zip, ZIPPlugIn.NAME);
					isEmpty = false;
				}
			}

			// search cms files; a file named like the container without its
			// extension is taken as the detached content
			for (File attachment : _attachments) {
				if (VIIUtils.isCMSFile(attachment.getName())) {
					String s = attachment.getName();
					// Drops the last extension to find detached content, e.g. "report.pdf.p7s"
					// looks for "report.pdf" beside it. That file, if present, is then left out of
					// the PDF pass.
					s = s.substring(0, s.lastIndexOf('.'));
					File contentFile = new File(attachment.getParent(), s);
					CMSDocument cms = new CMSDocument(attachment, contentFile.exists() ? contentFile : null);
					req.addAs(cms, "cms");
					isEmpty = false;
					// Removing from the copy while iterating the original list avoids a
					// ConcurrentModificationException.
					cleanedUpAttachmentList.remove(attachment);
					cleanedUpAttachmentList.remove(contentFile);
				}
			}

			// search pdf files
			for (File attachment : cleanedUpAttachmentList) {
				if (VIIUtils.isPDFFile(attachment.getName())) {
					PAdESDocument pdf = new PAdESDocument(attachment);
					req.addAs(pdf, "pades");
					isEmpty = false;
				}
			}
			
			// TODO add else for unsigned files

			if (isEmpty) {
				// With no message and no recognized attachment, no request is performed and null
				// is returned, so callers must handle null.
				return null;
			}
			VIIResponse response = req.perform();
			
			// Entry 0 is treated as the OSCI message, and its signal seeds the overall result.
			VIIDocumentEntry osciDoc = response.getDocument(0);
			// Without a mandatory request signature, an unsigned message always counts as GREEN.
			// With one, an unsigned message becomes GREEN only if its signal is still NONE;
			// otherwise its signal is kept.
			if (!requestSignatureMandatoryFound && osciDoc.totalSignatureCount() == 0) {
				osciDoc.setCumulated(Signal.GREEN);
			}
			if (requestSignatureMandatoryFound && osciDoc.totalSignatureCount() == 0 && osciDoc.getCumulated() == Signal.NONE) {
				osciDoc.setCumulated(Signal.GREEN);
			}

			// calculate cumulated signal from OSCI message and attachments
			Signal cumulated = osciDoc.getCumulated();
			// Starts at 1 to skip the message. Unparsable attachments are forced to YELLOW before
			// being folded in with Signal.max, and the XKMS integrity signal is folded in last.
			for (int i = 1; i < response.documentChildCount(); i++) {
				VIIDocumentEntry saDoc = response.getDocument(i);
				if (saDoc instanceof UnparsableDocumentEntry) {
					saDoc.setCumulated(Signal.YELLOW);
				}
				cumulated = Signal.max(saDoc.getCumulated(), cumulated);
			}
			Signal xkmsIntegrity = response.getXKMSIntegrity();
			cumulated = Signal.max(xkmsIntegrity, cumulated);
			response.setCumulated(cumulated);

			SortedSet<SignalReason> cumulatedReasons = response.getCumulatedReasons();
			// A GREEN result empties the reason set returned by getCumulatedReasons.
			if (cumulated == Signal.GREEN) {
				cumulatedReasons.clear();
			}

			return response;
		} finally {
			viiHolder.recycle(vii);
		}
	}

	public VIIResponse process(File _tempFolder, XKMSServer _xkmsServer, File _file) {
		VII vii = viiHolder.get();
		try {
			((VIITemporaryDirectoryHolder) vii.getTempFileManager()).setTempDirectory(_tempFolder);
			vii.setXKMSServer(_xkmsServer);

			VIIRequest req = vii.newRequest();
			// FIXME decide by content
			if (_file.getName().toLowerCase().endsWith(".zip")) {
				ZIPDocument zip = new ZIPDocument(_file);
				req.addAs(zip, ZIPPlugIn.NAME);
			} else if(VIIUtils.isCMSFile(_file.getName())) {
				String s = _file.getName();
				s = s.substring(0, s.lastIndexOf('.'));
				File contentFile = new File(_file.getParent(), s);
				CMSDocument cms = new CMSDocument(_file, contentFile.exists() ? contentFile : null);
				req.addAs(cms, "cms");
			} else if(VIIUtils.isPDFFile(_file.getName())) {
				PAdESDocument pdf = new PAdESDocument(_file);
				req.addAs(pdf, "pades");
			}

			VIIResponse response = req.perform();

			// Unlike the list variant, folding starts from the response's own signal rather than
			// from entry 0, and entry 0 is not adjusted.
			Signal cumulated = response.getCumulated();
			for (int i = 1; i < response.documentChildCount(); i++) {
				VIIDocumentEntry saDoc = response.getDocument(i);
				if (saDoc instanceof UnparsableDocumentEntry) {
					saDoc.setCumulated(Signal.YELLOW);
				}
				cumulated = Signal.max(saDoc.getCumulated(), cumulated);
			}
			Signal xkmsIntegrity = response.getXKMSIntegrity();
			cumulated = Signal.max(xkmsIntegrity, cumulated);
			response.setCumulated(cumulated);

			SortedSet<SignalReason> cumulatedReasons = response.getCumulatedReasons();
			if (cumulated == Signal.GREEN) {
				cumulatedReasons.clear();
			}

			return response;
		} finally {
			viiHolder.recycle(vii);
		}
	}

	public VIIResponse process(File _tempFolder, XKMSServer _xkmsServer, CMSDocument _cmsSourceDocument) throws ParseException {
		VII vii = viiHolder.get();
		try {
			((VIITemporaryDirectoryHolder) vii.getTempFileManager()).setTempDirectory(_tempFolder);
			vii.setXKMSServer(_xkmsServer);

			VIIRequest req = vii.newRequest();

			req.add(_cmsSourceDocument);
			// The response is returned as performed, without signal folding or reason clearing.
			return req.perform();
		} finally {
			viiHolder.recycle(vii);
		}
	}

	private static class VIIHolder extends AbstractHolder<VII> {

		/**
		 * One controller, built on the temp directory from initWith, shared by every VII this
		 * holder creates.
		 */
		private final VIIController egvpController;

		private String securityProviderName;

		public VIIHolder(String _securityProviderName, File _tempDirectory) {
			this.securityProviderName = _securityProviderName;
			egvpController = new DefaultVIIController(_tempDirectory);
		}

		@Override
		protected VII create() {
			VII vii = VII.Factory.newInstance(egvpController);
			vii.setSecurityProviderName(securityProviderName);
			vii.register(new OSCIPlugIn());
			vii.register(new CMSPlugIn());
			vii.register(new ZIPPlugIn());

			// the PAdESPlugIn with the PAdES revision aggregator
			PAdESPlugIn padesplugin = new PAdESPlugIn();
			padesplugin.getAggregators().add(new PAdESRevisionAggregator());
			vii.register(padesplugin);

			return vii;
		}

	}

	public synchronized VIIResponse process(File _tempFolder, XKMSServer _xkmsServer, Collection<FlatCertificate> _certificates,
			final Date _verificationDate) throws ParseException {

		// Builds a fresh VII outside the pool on each call. Its controller asks for validation of
		// every certificate and always uses _verificationDate, ignoring the suggested time.
		VII certVII = VII.Factory.newInstance(new X509Controller() {
			@Override
			public boolean isValidationDesired(VIICertEntry certificateEntry) {
				return true;
			}

			@Override
			public Date getValidationTimeFor(VIICertEntry certificateEntry, Date suggestedValidationTime) {
				return _verificationDate;
			}
		});
		certVII.register(new X509PlugIn());
		certVII.setSecurityProviderName(securityProviderName);
		// Here the temp folder is set directly on the VII instead of through its temp file
		// manager.
		certVII.setTempDirectory(_tempFolder);
		certVII.setXKMSServer(_xkmsServer);

		VIIRequest req = certVII.newRequest();
		// Each certificate becomes its own X509Document in one request; an empty collection yields
		// a request with no documents.
		for (FlatCertificate c : _certificates) {
			req.add(new X509Document(c));
		}
		return req.perform();
	}

}
