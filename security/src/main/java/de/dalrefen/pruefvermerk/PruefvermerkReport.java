/*
 * Builds a verification report (Pruefvermerk) from a metadata container's results and writes it
 * out as a PDF or through Pruefvermerk.setXML. The constructor fills the report in one pass:
 * creation and entrance times, status, business cards, XJustiz and De-Mail protocol values, an
 * optional container signature, then the CMS, CAdES, PAdES and ZIP entries, and finally the
 * remaining attachments. Documents form a tree of Dokument objects. getDokument finds top-level
 * entries by file name, so later steps can attach to or merge into entries made earlier, and the
 * order of these steps decides what is found. generate renders the finished report through an XSL
 * stylesheet and FOP.
 */
package de.dalrefen.pruefvermerk;

import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.metadatacontainer.MetaDataContainerParams;
import de.dalrefen.metadatacontainer.Visitenkarte;
import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIIEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cades.CAdESDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESRevisionEntry;
import de.dalrefen.vii.doctype.pades.PAdESSignalReasons;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;
import de.dalrefen.vii.xkms.ErroneousXKMSValidateResponse;
import de.dalrefen.vii.xkms.XKMSValidateResponse;
import de.dalrefen.xml.XML;
import de.governikus.utils.secutils.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlgraphics.util.MimeConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PruefvermerkReport {

	private static final Logger LOG = LogManager.getLogger( PruefvermerkReport.class );
    /**
     * Bundle named after this class. It supplies the localized texts for states, error messages
     * and getString, and a missing key throws MissingResourceException.
     */
    private static final ResourceBundle res = ResourceBundle.getBundle( PruefvermerkReport.class.getName() );
    /**
     * Pattern for the De-Mail protocol date: full weekday name, dotted year.month.day, time and
     * numeric zone. SimpleDateFormat(String) uses the default locale, so a weekday in another
     * language fails to parse.
     */
    private static final String rfc822DeMailDateFormat = "EEEE, yyyy.MM.dd HH:mm:ss Z"; 
    /**
     * Written into QualifiziertNachERVB instead of "ja" for a qualified signature on a document
     * whose format is zip.
     */
    public static final String CONTAINER_SIGNATUR = "Containersignatur";
    
    private Pruefvermerk pruefvermerk; 
    /**
     * Lower-case names of De-Mail transport files that are left out of the report. shouldIgnore
     * lowercases its input, so "De_Mail_Pruefprotokoll.xml" matches "de_mail_pruefprotokoll.xml";
     * new entries must be added in lower case.
     */
    private static HashSet<String> ignoreList;
    static {
    	ignoreList = new HashSet<>();
    	ignoreList.add("de-mail.eml");
    	ignoreList.add("demail.txt");
    	ignoreList.add("smime.p7m");
    	ignoreList.add("de_mail_pruefprotokoll.xml");
    	ignoreList.add("de_mail_pruefprotokoll.pdf");
    }
 
    public PruefvermerkReport(MetaDataContainerParams controller) {
    	pruefvermerk = new Pruefvermerk();
        pruefvermerk.setErstellungszeitpunkt( new Date() );
        // Entrance time arrives as a string of epoch milliseconds. A non-numeric value throws
        // NumberFormatException out of the constructor.
        String value = controller.getEntranceOnServer();
        if ( value != null ) {
        	pruefvermerk.setEingangszeitpunkt( new Date( Long.parseLong( value ) ) );
        }
        pruefvermerk.setNachrichtenkennzeichen( controller.getMessageID() );
        Signal state = controller.getState();
        // Raw status keys, not localized text. Any state other than GREEN or RED, including null,
        // becomes "indeterminate".
        if ( Signal.GREEN.equals( state ) ) {
        	pruefvermerk.setStatus( "valid" );
        } else if ( Signal.RED.equals( state ) ) {
        	pruefvermerk.setStatus( "invalid" );
        } else {
        	pruefvermerk.setStatus( "indeterminate" );
        }
        pruefvermerk.setUebermittlungsweg( controller.getVhnXML() );
        // A null business card leaves sender or receiver unset. A De-Mail protocol parsed later
        // replaces the sender in any case.
        Document businessCard = controller.getOriginatorBusinessCard();
        if ( businessCard != null ) {
        	pruefvermerk.setAbsender(Visitenkarte.getObjectFromDocument( businessCard ) );
        }
        businessCard = controller.getReceiverBusinessCard();
        if ( businessCard != null ) {
        	pruefvermerk.setEmpfaenger(Visitenkarte.getObjectFromDocument( businessCard ) );
        }
        pruefvermerk.setNachricht( controller.getNachricht() );
        // Must run after setNachricht, because the parse writes the file numbers into that
        // Nachricht object.
        File xJustizNachricht = getXJustizNachricht( controller.getAttachments() );
        parseXJustizNachricht( xJustizNachricht );
        // The De-Mail protocol may override the entrance time, the message ID and the sender set
        // above.
        if ( Uebermittlungsweg.isDeMail( controller.getVhnXML() ) ) {
        	File deMailFile = getDeMailFile( controller.getAttachments() );
        	parseDeMailFile( deMailFile );
        }
        ContainerSignatur cs = new ContainerSignatur(); 
        // The OSCI entry is dereferenced without a check, so the controller must supply one.
        VIIDocumentEntry osci = controller.getOSCI();
        cs.setPruefergebnis( getState(osci.getCumulated() ) );
        for (VIIDocumentEntry doc : osci.getDocumentChilds()) {
            for (VIISignatureEntry sig : doc.getSignatureChilds() ) {
                VIICertEntry author = sig.getAuthor();
                Signatur s = new Signatur();
                QLevel ql = author.getQuality();
                // Only these six quality levels count as qualified; every other level, including
                // null, gives "nein".
                boolean qual = ql == QLevel.QCPPLUS
                        || ql == QLevel.QCPPLUSSEAL
                        || ql == QLevel.QCPPLUS_ACCREDITED
                        || ql == QLevel.QCPPLUS_DE
                        || ql == QLevel.QCPPLUSSEAL_DE
                        || ql == QLevel.QCPPLUS_DE_ACCREDITED;
                s.setQualifiziertNachERVB( !qual ? "nein" : "ja" );
                s.setSigniertAm( sig.getSigningTime() );
                s.setPruefergebnis( getState(sig.getCumulated() ) );
                FlatCertificate cert = author.getCertificate();
                s.setSigniertDurch( cert.getSubjectCommonName() );
                s.setBerufsbezogenesAttribut( cert );
                cs.addSigner( s );
            }
        }
        // The container signature is stored only when qualified, and generate chooses its
        // stylesheet based on whether it is present.
        if ( cs.isQualifiziert() ) {
        	pruefvermerk.setContainersignatur( cs );
        }
        // Latches: once any CMS entry's parent response holds an erroneous XKMS answer, this entry
        // and every later one are marked relay-unreachable, and the check is skipped from then on.
        boolean notReachable = false;
        for ( VIIDocumentEntry document : controller.getCMS() ) {
        	VIIEntry parent = document.getParent();
        	if ( !notReachable && parent instanceof VIIResponse ) {
        		VIIResponse response = (VIIResponse )parent;
        		List<XKMSValidateResponse> list = response.getXKMSResponses();
        		if ( list != null ) {
        			for (XKMSValidateResponse xkmsValidateResponse : list) {
        				if ( xkmsValidateResponse instanceof ErroneousXKMSValidateResponse ) {
        					notReachable = true;
        				}
					} 
        		}
        	}
        	// Each CMS entry is first handled at top level (no zip parent) before its children are
        	// examined.
        	createAttachmentTag( controller, document, null, notReachable );
        	// The children of a ZIP entry go under the first top-level Dokument with the zip's
        	// name, which may be one added earlier rather than the one created here.
        	if (document instanceof ZIPDocumentEntry) {
	            Dokument attachment = new Dokument( document.getFilename() );
	            pruefvermerk.addDokument( attachment );
	            for ( VIIDocumentEntry child : document.getDocumentChilds() ) {
	                createAttachmentTag( controller, child, 
	                        getDokument( document.getFilename() ), notReachable );
	            }
        	} else if ( document instanceof CMSDocumentEntry ||
        			document instanceof CAdESDocumentEntry) {
	            for ( VIIDocumentEntry child : document.getDocumentChilds() ) {
	                if ( child instanceof ZIPDocumentEntry ) {
	                    Dokument zipDokument = getDokument( document.getFilename() );
	                    if ( zipDokument == null ) {
	                        zipDokument = new Dokument( document.getFilename() );
	            	        pruefvermerk.addDokument( zipDokument );
	                    }
	                    for ( VIIDocumentEntry grandchild : child.getDocumentChilds() ) {
	                        createAttachmentTag( controller, grandchild,
	                                zipDokument, notReachable );
	                    }
	                }
	            }
        	}
        }
        // Attachments last. For De-Mail messages the transport files are skipped, and a name
        // ending in ".zip" in any case also has its root entries listed.
        for ( File f : controller.getAttachments() ) {
        	if ( shouldIgnore( f.getName() ) ) {
        		continue;
        	}
	        pruefvermerk.addDokument( new Dokument( f.getName() ) );
	        if ( f.getName().toLowerCase().endsWith(".zip") ) {
	            getAllZipFiles( f );
	        }
        }
    }

    /**
     * Lists only the zip's root-level files under the zip's Dokument. Directories are skipped, and
     * so is any name containing "/" or "\", so "a/b.pdf" is dropped while "b.pdf" is added. Names
     * are read as Cp437. On IOException the entries read so far stay and the error is only logged.
     */
    private void getAllZipFiles( File zip ) {
        // Normally finds the Dokument just added by the constructor; if several share the name,
        // the first top-level match is used.
        Dokument dok = getDokument( zip.getName() );
        if ( dok == null ) {
            dok = new Dokument( zip.getName() );
            pruefvermerk.addDokument( dok );
        }
        try ( ZipFile zipFile = new ZipFile( zip, "Cp437" ) ) {
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while ( entries.hasMoreElements() ) {
          	  ZipArchiveEntry zipEntry = entries.nextElement();
                if ( zipEntry.isDirectory() ) continue;
                String filename = zipEntry.getName();
                if ( zipEntry.getName().indexOf( "/" ) == -1 &&
                		 zipEntry.getName().indexOf( "\\" ) == -1 ) {
                    dok.addDokument( new Dokument( filename ) );
                }
            }
        } catch (IOException e) {
            LOG.error( "Unable to read ZIP content", e );
        }
    }

    /**
     * Returns the first attachment named xjustiz_nachricht.xml in any case, or null.
     */
    private File getXJustizNachricht( List<File> list ) {
        for (File file : list ) {
            if ( "xjustiz_nachricht.xml".equalsIgnoreCase( file.getName() ) ) {
                return file;
            }
        }
        return null;
    }
    
    /**
     * Reads the sender and receiver file numbers with an XXE-protected parser. XPath string
     * evaluation yields "" for a missing node, so the empty checks keep existing values. Any
     * failure is logged, and the stream is closed in finally.
     */
    private void parseXJustizNachricht( File file ) {
        if ( file == null ) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream( file );
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            SecurityUtils.protectFactoryAgainstXXE(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse( fis );
            Element root = doc.getDocumentElement();
            final XPath xpath = XPathFactory.newInstance().newXPath();
            // "//" matches nachrichtenkopf at any depth; with several matches, the string value is
            // the first in document order.
            XPathExpression expr = xpath.compile( "//nachrichtenkopf/aktenzeichen.absender/text()" );     
            String value = (String )expr.evaluate( root.getOwnerDocument(), XPathConstants.STRING);
            if ( value != null && !value.isEmpty() ) {
            	pruefvermerk.getNachricht().setAbsenderAktenzeichen( value );
            }
            expr = xpath.compile( "//nachrichtenkopf/aktenzeichen.empfaenger/text()" );
            value = (String )expr.evaluate( root.getOwnerDocument(), XPathConstants.STRING);
            if ( value != null && !value.isEmpty() ) {
            	pruefvermerk.getNachricht().setEmpfaengerAktenzeichen( value );
            }
        } catch ( Exception ex ) {
            LOG.error( "", ex );
        } finally {
            if ( fis != null ) {
                try {
                    fis.close();
                } catch ( IOException ex ) {
                    LOG.debug( ex.getMessage() );
                }
            }
        }
    }

    /**
     * Returns the first attachment named De_Mail_Pruefprotokoll.xml in any case, or null.
     */
    private File getDeMailFile( List<File> list ) {
        for (File file : list ) {
            if ( "De_Mail_Pruefprotokoll.xml".equalsIgnoreCase( file.getName() ) ) {
                return file;
            }
        }
        return null;
    }
    
    /**
     * Builds a fresh sender card from the protocol. Because it is set after the try block, it
     * replaces any earlier sender even when parsing fails partway, possibly with empty fields.
     */
    private void parseDeMailFile( File file ) {
        if ( file == null ) {
            return;
        }
        Visitenkarte absender = new Visitenkarte();
        try {
        	Document doc = XML.fromStream( file );
            final XPath xpath = XPathFactory.newInstance().newXPath();
            
            XPathExpression expr = xpath.compile( "/protokoll/x-de-mail-authoritative/text()" );
            String authoritative = (String )expr.evaluate( doc, XPathConstants.STRING );
            // String evaluation returns "" rather than null for a missing element, so the flag
            // then becomes false; only "JA" in any case gives true.
            if ( authoritative != null ) {
            	pruefvermerk.setDeMailMitAbsenderbestaetigung( "JA".equalsIgnoreCase( authoritative ) );
            }
            
            expr = xpath.compile( "/protokoll/date/text()" );
            String eingangszeitpunkt = (String )expr.evaluate( doc, XPathConstants.STRING );
            if ( eingangszeitpunkt != null && !eingangszeitpunkt.isEmpty() ) {
                try {
                    // Parsed with the default locale; a zone must be numeric, such as +0100.
                    SimpleDateFormat sdf = new SimpleDateFormat( rfc822DeMailDateFormat );
                    Date date = sdf.parse( eingangszeitpunkt );
                    pruefvermerk.setEingangszeitpunkt( date );
                } catch (ParseException ex) {
                	LOG.warn( "Could not parse date format from DeMail: " + eingangszeitpunkt );
                	// When the text does not match, the raw text is kept as the entrance time
                	// instead of a Date. A missing element keeps the time from the controller.
                	pruefvermerk.setEingangszeitpunkt( eingangszeitpunkt );
                }
            }
            
            // Name
            expr = xpath.compile( "/protokoll/displayname-of-sender/text()" );
            String displaynameOfSender = (String )expr.evaluate( doc, XPathConstants.STRING );
            if ( displaynameOfSender != null && 
            		!displaynameOfSender.isEmpty() ) {
                absender.setName( displaynameOfSender );
            }
            
            // E-Mail
            expr = xpath.compile( "/protokoll/x-de-mail-sender/text()" );
            String deMailSender = (String )expr.evaluate( doc, XPathConstants.STRING );
            if ( deMailSender != null && 
            		!deMailSender.isEmpty() ) {
                // Prefixes the address to the display name: sender S with name N gives "S, N", and
                // with no display name just S. This relies on getName() not returning null.
                absender.setEMail( deMailSender );
                String name = absender.getName();
                absender.setName( !name.isEmpty() ? deMailSender + ", " + name : deMailSender );
            }
            
            // De-Mail-Nachrichtenkennzeichen
            expr = xpath.compile("/protokoll/x-de-mail-message-id/text()");
            String deMailMessageId = (String)expr.evaluate(doc, XPathConstants.STRING);
            // A missing element keeps the message ID set from the controller.
            if (deMailMessageId != null && !deMailMessageId.isEmpty()) {
                pruefvermerk.setNachrichtenkennzeichen(deMailMessageId);
            }
            
        } catch (Exception ex) {
        	LOG.error( "", ex );
        }
        pruefvermerk.setAbsender( absender );
    }
    
    /**
     * Filters only De-Mail messages; for other transmission paths every name is kept.
     */
    private boolean shouldIgnore( String filename ) {
    	return pruefvermerk.isDeMailNachricht() && ignoreList.contains( filename.toLowerCase() );
    }
    
    /**
     * Dispatches on entry type. Unparsable entries become error-only documents, PAdES goes to the
     * PDF path, other types except CAdES and CMS are dropped, and CAdES/CMS entries get
     * signatures, status and detached-content handling. A null zipDokument puts the result at top
     * level.
     */
    private void createAttachmentTag( MetaDataContainerParams controller,
            VIIDocumentEntry attEntry, Dokument zipDokument,
            boolean notReachable ) {

        if (attEntry instanceof UnparsableDocumentEntry) {
        	if ( shouldIgnore( attEntry.getFilename() ) ) {
        		return;
        	}
            Dokument attachment = new Dokument( attEntry.getFilename() );
            attachment.setFehlerMeldung( FehlerMeldung.UnparsableDocumentEntry );
            attachDokument( zipDokument, attachment );
            return;
        }
        if ( attEntry instanceof PAdESDocumentEntry ) {
            createPDFAttachmentTag( controller, (PAdESDocumentEntry )attEntry,
                    zipDokument, notReachable );
            return;
        }
        if ( !( attEntry instanceof CAdESDocumentEntry || attEntry instanceof CMSDocumentEntry ) ) {
            return; // do nothing
        }
        
        Dokument attachment = new Dokument( attEntry.getFilename() );
        attachment.setSignaturformat( Signaturformat.CADES );
        // Set before the detached-content check. A missing content file below then replaces this
        // message with SignatuOhneInhalt.
        if ( notReachable ) {
            attachment.setFehlerMeldung( FehlerMeldung.RELAY_NOT_REACHABLE );
        }
        File contentFile = null;

        // A detached signature without content is reported only with SignatuOhneInhalt; its
        // signatures and status are not evaluated.
        if ( attEntry instanceof CAdESDocumentEntry ) {
        	CAdESDocumentEntry cades = (CAdESDocumentEntry )attEntry;
        	if ( cades.isDetached() ) {
        		if ( cades.getContentFile() == null ) {
		            attachment.setFehlerMeldung( FehlerMeldung.SignatuOhneInhalt );
		            attachDokument( zipDokument, attachment );
		            return;
        		}
		        contentFile = cades.getContentFile();
	            attachment.setInhaltsdaten( contentFile );
        	}
        }
        
        if ( attEntry instanceof CMSDocumentEntry ) {
        	CMSDocumentEntry cms = (CMSDocumentEntry )attEntry;
        	if ( cms.isDetached() ) {
        		if ( cms.getContentFile() == null ) {
		            attachment.setFehlerMeldung( FehlerMeldung.SignatuOhneInhalt );
		            attachDokument( zipDokument, attachment );
		            return;
		        }
		        contentFile = cms.getContentFile();
	            attachment.setInhaltsdaten( contentFile );
        	}
        }
        
        // Signatures are added one by one, and the status is set only when the entry has
        // signatures, as localized text from getState.
        if (attEntry.hasSignatureChilds()) {
        	for ( VIISignatureEntry signatureEntry : attEntry.getSignatureChilds() ) {
        		createSignatureProperties( attachment, signatureEntry, controller );
        	}
            String state = getState( attEntry.getCumulated() );
            attachment.setStatus( state );
        }

        // For detached content, an existing top-level Dokument of the content file takes over this
        // signature data instead of a new entry. Only entries added earlier and at top level can
        // match, because getDokument does not search inside zips.
        if ( contentFile != null ) {
            Dokument found = getDokument( contentFile.getName() );
            if ( found != null ) {
            	found.update( attachment );
            	return; 
            }
        } 
        attachDokument( zipDokument, attachment );
    }

    /**
     * Null zipDokument means top level of the report; otherwise the attachment is nested under the
     * zip entry.
     */
    private void attachDokument(Dokument zipDokument, Dokument attachment) {
        if (zipDokument != null) {
            zipDokument.addDokument( attachment );
        } else {
            pruefvermerk.addDokument( attachment );
        }
    }

    /**
     * Adds one signer row to the Dokument. Signatures with no signing time, author or certificate
     * are skipped without any entry.
     */
    private void createSignatureProperties( Dokument dokument, 
    		VIISignatureEntry entry,
            MetaDataContainerParams controller ) {    
        Date signingTime = entry.getSigningTime();
        if ( signingTime == null ) {
        	return;
        }
        VIICertEntry author = entry.getAuthor();
        if ( author == null ) {
            return;
        }
        
        FlatCertificate cert = entry.getAuthor().getCertificate();
        if ( cert == null ) {
            return;
        }
        
        Signatur signer = new Signatur();
        QLevel ql = entry.getAuthor().getQuality();
        boolean qualifiziert=
        		ql == QLevel.QCPPLUS
                || ql == QLevel.QCPPLUSSEAL
                || ql == QLevel.QCPPLUS_ACCREDITED
                || ql == QLevel.QCPPLUS_DE
                || ql == QLevel.QCPPLUSSEAL_DE
                || ql == QLevel.QCPPLUS_DE_ACCREDITED;
        // A qualified level counts only when the Dokument itself is qualified by
        // isQualifiziertNachERVB.
        qualifiziert = qualifiziert && dokument.isQualifiziertNachERVB();
        signer.setQualifiziertNachERVB( !qualifiziert ? "nein" : "ja" );
        if ( qualifiziert ) { // a qualified signature on a zip document counts as container signature
        	if ( "zip".equalsIgnoreCase( dokument.getFormat() ) ) {
        		signer.setQualifiziertNachERVB( CONTAINER_SIGNATUR );
        	}
        }
        
        // Signiert am
        signer.setSigniertAm( signingTime );

        // Prüfergebnis Signatur
        signer.setPruefergebnis( getState(entry.getCumulated() ) );
        
        // Signiert durch
        signer.setSigniertDurch( cert.getSubjectCommonName() );

        // Berufsbezogenes Attribut
        signer.setBerufsbezogenesAttribut( cert );
        
        dokument.addSigner( signer );
    }

    /**
     * Builds the entry for a signed PDF and walks its revisions. Inside a zip the Dokument is
     * added before the signal check, so an unsigned PDF is still listed there. An unsigned
     * top-level PDF returns here without being added to the report.
     */
    private void createPDFAttachmentTag(MetaDataContainerParams controller,
            PAdESDocumentEntry attEntry, Dokument zipDokument,
            boolean notReachable ) {

        Dokument attachment = new Dokument( attEntry.getFilename() );
        attachment.setSignaturformat( Signaturformat.PADES );
        if ( zipDokument != null ) {
        	zipDokument.addDokument( attachment );
        }

        if ( attEntry.getCumulated() == Signal.NONE ) {
            LOG.info( "Die Datei (" + attEntry.getFilename() + ") ist nicht signiert." );
            return;
        }
        // Adds the hint when the reason says the outermost signature's revision is not the last
        // revision, meaning later changes are not covered by that signature.
        boolean notWholePdfSigned = attEntry.getFirstCumulatedReason()
        		.equals( PAdESSignalReasons.OUTERMOST_SIGNATURE_REV_NOT_LAST_REV );
        if ( notWholePdfSigned ) {
            attachment.setHinweis( "Die letzte Revision wurde nicht signiert" );
        }
        if ( notReachable ) {
            attachment.setFehlerMeldung( FehlerMeldung.RELAY_NOT_REACHABLE );
        }
        String state = getState( attEntry.getCumulated() );
        attachment.setStatus( state );
        // Only revision children are expected; any other type is just logged at debug level.
        for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds() ) {
            if (documentChild instanceof PAdESRevisionEntry) {
                parseRevision( attachment, controller,
                		(PAdESRevisionEntry)documentChild, zipDokument, notReachable );
            } else {
                LOG.debug( "this shouldn't happen, but... " +
                        documentChild.getClass().getSimpleName() );
            }
        }
        attachDokument( zipDokument, attachment );
    }

    /**
     * Collects each revision's signatures into the same PDF Dokument and recurses into nested
     * revisions. Embedded PDFs and other documents get their own entries under the same
     * zipDokument, so they end up beside the PDF rather than inside it.
     */
    private void parseRevision(Dokument attachment,
            MetaDataContainerParams controller, PAdESRevisionEntry attEntry,
            Dokument zipDokument, boolean notReachable) {
        if ( attEntry.hasSignatureChilds() ) {
        	for ( VIISignatureEntry signatureEntry : attEntry.getSignatureChilds() ) {
        		createSignatureProperties( attachment, signatureEntry, controller );
        	}
        }
		for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds() ) { 
			if (documentChild instanceof PAdESRevisionEntry) {
			    parseRevision( attachment, controller, (PAdESRevisionEntry) documentChild,
	                    zipDokument, notReachable );
			} else if (documentChild instanceof PAdESDocumentEntry) {
			    createPDFAttachmentTag( controller,
			    		(PAdESDocumentEntry) documentChild,
	                    zipDokument, notReachable );
			} else {
			    createAttachmentTag( controller, documentChild,
			            zipDokument, notReachable );
			}
		}
    }
    
    /**
     * Does nothing for a null file or report. Otherwise it serializes the report to XML, logs the
     * XML, and pipes it through the stylesheet into FOP, which writes a PDF to the file. Relative
     * resources resolve against the working directory. Exceptions are only logged, so a partly
     * written file may remain.
     */
    public void generate( File file ) {
        if ( file == null || pruefvermerk == null ) {
            return;
        }
        // The stylesheet with the container-signature section is chosen only when the constructor
        // stored a qualified container signature.
        String source = "/de/dalrefen/pruefvermerk/pruefvermerk.xsl";
        if (pruefvermerk.getContainersignatur() != null) {
            source = "/de/dalrefen/pruefvermerk/pruefvermerkWithCS.xsl";
        }
        try ( InputStream xsltFile = Pruefvermerk.class.getResourceAsStream( source ) ) {
            String xml = Pruefvermerk.getXML( pruefvermerk );
            LOG.info( xml );
            StreamSource xmlSource = new StreamSource( new StringReader( xml ) );
            FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
            FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
            try (OutputStream out = new FileOutputStream( file ) ) {
                Fop fop = fopFactory.newFop( MimeConstants.MIME_PDF, foUserAgent, out );
                TransformerFactory factory = TransformerFactory.newInstance();
                factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
                Transformer transformer = factory.newTransformer( new StreamSource( xsltFile ) );
                Result res = new SAXResult( fop.getDefaultHandler() );
                transformer.transform( xmlSource, res );
            }
        } catch ( Exception ex ) {
            LOG.error( "", ex );
        }
    }
    
    /**
     * First top-level Dokument whose name matches exactly, case-sensitive, or null. Nested
     * documents are not searched.
     */
    private Dokument getDokument( String filename ) {
        for ( Dokument dokument : pruefvermerk.getDokumenten() ) {
            if ( dokument.getDateiName().equals( filename ) ) {
                return dokument;
            }
        }
        return null;
    }
    
    /**
     * The bundle key is the enum constant's name. The text is looked up once for the log line and
     * again for the return value.
     */
    public static String getFehlermeldung( FehlerMeldung value ) {
        LOG.info( "message: " + value.name() + " -> " + res.getString( value.name() ) );
    	return res.getString( value.name() );
    }
    
    /**
     * GREEN maps to "valid", RED to "invalid", and anything else, including NONE and null, to
     * "unknown". The localized text is returned, not the key, unlike the raw status set in the
     * constructor.
     */
    public static String getState( Signal signal ) {
    	String value = "unknown";
    	if ( signal == Signal.GREEN ) {
    		value = "valid";
    	} else if ( signal == Signal.RED ) {
    		value = "invalid";
    	}
    	return res.getString( value );
    }
    
    public static String getString( String value ) {
    	return res.getString( value );
    }

    /**
     * Does nothing for a null file or report. Otherwise it hands the report and file to
     * Pruefvermerk.setXML, and any exception is logged, not rethrown.
     */
    public void setXmlPruefvermerk( File file ) {
        if ( file == null || pruefvermerk == null ) {
            return;
        }
	    try {
	    	Pruefvermerk.setXML( pruefvermerk, file );
        } catch ( Exception e ) {
            LOG.error( "", e );
        }
    }

}
