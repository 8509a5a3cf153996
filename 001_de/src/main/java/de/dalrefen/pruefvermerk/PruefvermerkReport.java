package de.dalrefen.pruefvermerk;

import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.metadatacontainer.MetaDataContainerParams;
import de.dalrefen.metadatacontainer.Visitenkarte;
import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.cades.CAdESDocumentEntry;
import de.dalrefen.vii.doctype.cms.CMSDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESDocumentEntry;
import de.dalrefen.vii.doctype.pades.PAdESRevisionEntry;
import de.dalrefen.vii.doctype.pades.PAdESSignalReasons;
import de.dalrefen.vii.doctype.unparsable.UnparsableDocumentEntry;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PruefvermerkReport {

    private static final Logger LOG = LogManager.getLogger(PruefvermerkReport.class);

    private static final ResourceBundle res = ResourceBundle.getBundle(PruefvermerkReport.class.getName());

    private static final String rfc822DeMailDateFormat = "EEEE, yyyy.MM.dd HH:mm:ss Z";

    public static final String CONTAINER_SIGNATUR = "Containersignatur";
    
    private Pruefvermerk pruefvermerk = new Pruefvermerk();
    
    private static HashSet<String> ignoreList = new HashSet<>();

    static {
        ignoreList.add("de-mail.eml");
        ignoreList.add("demail.txt");
        ignoreList.add("smime.p7m");

        ignoreList.add("de_mail_pruefprotokoll.xml");
        ignoreList.add("de_mail_pruefprotokoll.pdf");
    }

    public PruefvermerkReport(MetaDataContainerParams controller) {
        pruefvermerk.setErstellungszeitpunkt(new Date());

        String value = controller.getEntranceOnServer();
        if (value != null) {
            // The value is read as epoch milliseconds. A non-numeric value throws
            // NumberFormatException out of the constructor.
            pruefvermerk.setEingangszeitpunkt(new Date(Long.parseLong(value)));
        }

        pruefvermerk.setNachrichtenkennzeichen(controller.getMessageID());

        Signal state = controller.getState();
        // These status strings are fixed and not localised, unlike getState. Any signal other than
        // GREEN or RED, including null, counts as indeterminate.
        if (Signal.GREEN.equals(state)) {
            pruefvermerk.setStatus("valid");
        } else if (Signal.RED.equals(state)) {
            pruefvermerk.setStatus("invalid");
        } else {
            pruefvermerk.setStatus("indeterminate");
        }
        pruefvermerk.setUebermittlungsweg(controller.getVhnXML());

        Document businessCard = controller.getOriginatorBusinessCard();
        if (businessCard != null) {
            pruefvermerk.setAbsender(Visitenkarte.getObjectFromDocument(businessCard));
        }

        businessCard = controller.getReceiverBusinessCard();
        if (businessCard != null) {
            pruefvermerk.setEmpfaenger(Visitenkarte.getObjectFromDocument(businessCard));
        }
        
        pruefvermerk.setNachricht(controller.getNachricht());
        
        File xJustizNachricht = getXJustizNachricht(controller.getAttachments());
        // This must follow setNachricht, because the file numbers are written into the object
        // returned by getNachricht().
        parseXJustizNachricht(xJustizNachricht);
        
        // This runs after the business cards, the message ID and the entrance time are set. For
        // De-Mail it overwrites the sender, the message ID and the entrance time with values from
        // the protocol file.
        if (Uebermittlungsweg.isDeMail(controller.getVhnXML())) {
            File deMailFile = getDeMailFile(controller.getAttachments());
            parseDeMailFile(deMailFile);
        }


        /*
         * ContainerSignatur
         */
        ContainerSignatur cs = new ContainerSignatur();

        VIIDocumentEntry osci = controller.getOSCI();
        cs.setPruefergebnis(getState(osci.getCumulated()));

        for (VIIDocumentEntry doc : osci.getDocumentChilds()) {
            for (VIISignatureEntry sig : doc.getSignatureChilds()) {
                VIICertEntry author = sig.getAuthor();
                Signatur signatur = new Signatur();
                QLevel ql = author.getQuality();
                // Only these six QLevels count as qualified. Any other level, including null,
                // yields "nein".
                boolean qualifiziert = (ql == QLevel.QCPPLUS)
                        || (ql == QLevel.QCPPLUSSEAL)
                        || (ql == QLevel.QCPPLUS_ACCREDITED)
                        || (ql == QLevel.QCPPLUS_DE)
                        || (ql == QLevel.QCPPLUSSEAL_DE)
                        || (ql == QLevel.QCPPLUS_DE_ACCREDITED);
                signatur.setQualifiziertNachERVB((false == qualifiziert) ? "nein" : "ja");
                signatur.setSigniertAm(sig.getSigningTime());
                signatur.setPruefergebnis(getState(sig.getCumulated()));

                FlatCertificate cert = author.getCertificate();
                signatur.setSigniertDurch(cert.getSubjectCommonName());
                signatur.setBerufsbezogenesAttribut(cert);

                cs.addSigner(signatur);
            }
        }

        // set the Containersignatur only if qualifiziert is true
        if (cs.isQualifiziert()) {
            pruefvermerk.setContainersignatur(cs);
        }

        /*
         * Dokumente
         */
        for (VIIDocumentEntry de : controller.getCMS()) {
            // Every top-level entry is handled first on its own. ZIP entries and embedded ZIPs are
            // then listed a second time as parent documents with their children.
            createAttachmentTag(controller, de, null);
            if (de instanceof ZIPDocumentEntry) {
                Dokument attachment = new Dokument(de.getFilename());
                pruefvermerk.addDokument(attachment);

                for (VIIDocumentEntry child : de.getDocumentChilds()) {
                    createAttachmentTag(controller, child, getDokument(de.getFilename()));
                }
            } else if (de instanceof CMSDocumentEntry || de instanceof CAdESDocumentEntry) {
                // eingebettete Dokumente aus P7S
                for (VIIDocumentEntry child : de.getDocumentChilds()) {
                    if (child instanceof ZIPDocumentEntry) {
                        // An existing top-level Dokument with the same name is reused, so children
                        // of several embedded ZIPs collect under one entry.
                        Dokument zipDokument = getDokument(de.getFilename());
                        if (zipDokument == null) {
                            zipDokument = new Dokument(de.getFilename());
                            pruefvermerk.addDokument(zipDokument);
                        }

                        for (VIIDocumentEntry grandchild : child.getDocumentChilds()) {
                            createAttachmentTag(controller, grandchild, zipDokument);
                        }
                    }
                }
            }
        }
        // Testen ob vorhandene Dokumente zipdateien sind
        for (File f : controller.getAttachments()) {
            // Ignored names apply only to De-Mail messages. The filename is lower-cased before
            // lookup, so the list must hold lower-case names.
            if (shouldIgnore(f.getName())) {
                continue;
            }
            
            pruefvermerk.addDokument(new Dokument(f.getName()));
            // if ZIP add all zip ZipArchiveEntrys
            if (f.getName().toLowerCase().endsWith(".zip")) {
                // Only files whose name ends in .zip, in any case, are opened. Their entries are
                // attached to the Dokument of that name.
                getAllZipFiles(f);
            }
        }

    }

    private void getAllZipFiles(File zip) {
        Dokument dok = getDokument(zip.getName());

        if (dok == null) {
            dok = new Dokument(zip.getName());
            pruefvermerk.addDokument(dok);
        }

        // Entry names are decoded as Cp437 when the archive carries no UTF-8 flag for them.
        try(ZipFile zipFile = new ZipFile(zip, "Cp437"))
        {
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry zipEntry = entries.nextElement();
                // skip if entry is a directory
                if (zipEntry.isDirectory()) {
                    continue;
                }

                String filename = zipEntry.getName();
                // skip if entry belongs to folder ('/' or '\\' in filename)
                if (zipEntry.getName().indexOf("/") != -1 || zipEntry.getName().indexOf("\\") != -1) {
                    continue;
                }

                dok.addDokument(new Dokument(filename));
            }

        } catch (IOException e) {
            // A ZIP that cannot be read leaves its Dokument with no children, and the constructor
            // still completes.
            LOG.error("Unable to read ZIP content", e);
        }
    }

    private File getXJustizNachricht(List<File> list) {
        for (File file : list) {
            // The name is lower-cased and then compared ignoring case, so any spelling of
            // xjustiz_nachricht.xml matches. Only the first match in list order is used, and null
            // means no XJustiz data is read.
            if ("xjustiz_nachricht.xml".equalsIgnoreCase(file.getName().toLowerCase())) {
                return file;
            }
        }
        return null;
    }

    private void parseXJustizNachricht(File file) {
        if (file == null) {
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            DocumentBuilderFactory dbf
                    = DocumentBuilderFactory.newInstance();
            SecurityUtils.protectFactoryAgainstXXE(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(fis);

            Element root = doc.getDocumentElement();
            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression expr = xpath.compile("//nachrichtenkopf/aktenzeichen.absender/text()");

            String value = (String) expr.evaluate(root.getOwnerDocument(), XPathConstants.STRING);
            if (value != null && !value.isEmpty()) {
                pruefvermerk.getNachricht().setAbsenderAktenzeichen(value);
            }
            
            expr = xpath.compile("//nachrichtenkopf/aktenzeichen.empfaenger/text()");
            value = (String) expr.evaluate(root.getOwnerDocument(), XPathConstants.STRING);
            if (value != null && !value.isEmpty()) {
                pruefvermerk.getNachricht().setEmpfaengerAktenzeichen(value);
            }
            
            
        } catch (Exception ex) {
            LOG.error("", ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.debug(ex.getMessage());
                }
            }
        }
    }

    private File getDeMailFile(List<File> list) {
        for (File file : list) {
            // As above, the match ignores case. A file named DE_MAIL_PRUEFPROTOKOLL.XML is found
            // just like the mixed-case constant.
            if ("De_Mail_Pruefprotokoll.xml".equalsIgnoreCase(file.getName().toLowerCase())) {
                return file;
            }
        }
        return null;
    }

    private void parseDeMailFile(File file) {
        if (file == null) {
            return;
        }

        Visitenkarte absender = new Visitenkarte();
        try {

            Document doc = XML.fromStream(file);

            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression expr = xpath.compile("/protokoll/x-de-mail-authoritative/text()");
            String authoritative = (String) expr.evaluate(doc, XPathConstants.STRING);
            // XPath STRING evaluation returns an empty string, not null, when the element is
            // absent. A missing element therefore records false rather than leaving the flag
            // unset.
            if (authoritative != null) {
                pruefvermerk.setDeMailMitAbsenderbestaetigung("JA".equalsIgnoreCase(authoritative));
            }
            
            expr = xpath.compile("/protokoll/date/text()");
            String eingangszeitpunkt = (String) expr.evaluate(doc, XPathConstants.STRING);
            if (eingangszeitpunkt != null) {
                try {
                    // The pattern expects a weekday name, a dot-separated date, a time and a
                    // numeric zone offset. Weekday names are parsed in the JVM default locale.
                    Date date = new SimpleDateFormat(rfc822DeMailDateFormat).parse(eingangszeitpunkt);
                    pruefvermerk.setEingangszeitpunkt(date);
                } catch (ParseException ex) {
                    LOG.warn("Could not parse date format from DeMail: " + eingangszeitpunkt);
                    // If the text is not in the expected form, it is kept as the raw string so the
                    // report still shows a value.
                    pruefvermerk.setEingangszeitpunkt(eingangszeitpunkt);
                }
            }

            expr = xpath.compile("/protokoll/displayname-of-sender/text()");
            String displaynameOfSender = (String) expr.evaluate(doc, XPathConstants.STRING);
            if (displaynameOfSender != null && !displaynameOfSender.isEmpty()) {
                absender.setName(displaynameOfSender);
            }

            expr = xpath.compile("/protokoll/x-de-mail-sender/text()");
            String deMailSender = (String) expr.evaluate(doc, XPathConstants.STRING);
            if (deMailSender != null && !deMailSender.isEmpty()) {
                absender.setEMail(deMailSender);
                String name = absender.getName();
                // When both are present, the address comes first, giving "address, display name".
                // With no display name, the address alone is used.
                absender.setName(name != null ? (deMailSender + ", " + name) : deMailSender);
            }

            expr = xpath.compile("/protokoll/x-de-mail-message-id/text()");
            String deMailMessageId = (String) expr.evaluate(doc, XPathConstants.STRING);
            // An absent element gives an empty string here. That empty string replaces the message
            // ID taken from the controller.
            if (deMailMessageId != null) {
                pruefvermerk.setNachrichtenkennzeichen(deMailMessageId);
            }

        } catch (Exception ex) {
            LOG.error("", ex);
        }
        
        // This runs even after a parse error, so for De-Mail the sender from the business card is
        // always replaced, possibly by an empty Visitenkarte.
        pruefvermerk.setAbsender(absender);
    }

    private boolean shouldIgnore(String filename) {
        return pruefvermerk.isDeMailNachricht() && ignoreList.contains(filename.toLowerCase());
    }
    
    private void createAttachmentTag(MetaDataContainerParams _controller, VIIDocumentEntry attEntry, Dokument zipDokument) {
        if (attEntry instanceof UnparsableDocumentEntry) {
            // Unparsable entries are dropped when they are in the De-Mail ignore list. Otherwise
            // they are reported with an error message rather than skipped.
            if (shouldIgnore(attEntry.getFilename())) {
                return;
            }
            Dokument attachment = new Dokument(attEntry.getFilename());
            attachment.setFehlerMeldung(FehlerMeldung.UnparsableDocumentEntry);
            attachDokument(zipDokument, attachment);
            return;
        } else if (attEntry instanceof PAdESDocumentEntry) {
            createPDFAttachmentTag(_controller, (PAdESDocumentEntry) attEntry, zipDokument);
            return;
        } else if (!(attEntry instanceof CAdESDocumentEntry) && !(attEntry instanceof CMSDocumentEntry)) {
            return;
        }

        Dokument attachment = new Dokument(attEntry.getFilename());
        attachment.setSignaturformat(Signaturformat.CADES);
        File contentFile = null;
        if (attEntry instanceof CAdESDocumentEntry) {
            CAdESDocumentEntry cades = (CAdESDocumentEntry) attEntry;
            if (cades.isDetached()) {
                // A detached signature without its content file is reported as an error and gets
                // no signer or status.
                if (cades.getContentFile() == null) {
                    attachment.setFehlerMeldung(FehlerMeldung.SignatuOhneInhalt);
                    attachDokument(zipDokument, attachment);
                    return;
                } else {
                    contentFile = cades.getContentFile();
                    attachment.setInhaltsdaten(contentFile);
                }
            }
        }
        if (attEntry instanceof CMSDocumentEntry) {
            CMSDocumentEntry cms = (CMSDocumentEntry) attEntry;
            if (cms.isDetached()) {
                if (cms.getContentFile() == null) {
                    attachment.setFehlerMeldung(FehlerMeldung.SignatuOhneInhalt);
                    attachDokument(zipDokument, attachment);
                    return;
                } else {
                    contentFile = cms.getContentFile();
                    attachment.setInhaltsdaten(contentFile);
                }
            }
        }

        if (attEntry.hasSignatureChilds()) {
            for (VIISignatureEntry signatureEntry : attEntry.getSignatureChilds()) {
                createSignatureProperties(attachment, signatureEntry, _controller);
            }

            String state = getState(attEntry.getCumulated());
            attachment.setStatus(state);
        }

        // A detached signature is merged into the Dokument already listed under the content file's
        // name. The lookup covers only top-level documents.
        if (contentFile != null) {
            Dokument found = getDokument(contentFile.getName());
            if (found != null) {
                found.update(attachment);
                return;
            }
        }

        attachDokument(zipDokument, attachment);
    }

    private void attachDokument(Dokument zipDokument, Dokument attachment) {
        if (zipDokument != null) {
            zipDokument.addDokument(attachment);
        } else {
            pruefvermerk.addDokument(attachment);
        }
    }

    private void createSignatureProperties(Dokument dokument, VIISignatureEntry _entry,
            MetaDataContainerParams _controller) {
        Date signingTime = _entry.getSigningTime();
        // Signatures lacking a signing time, an author or a certificate are left out of the report
        // without any message.
        if (signingTime == null) {
            return;
        }

        VIICertEntry author = _entry.getAuthor();
        if (author == null) {
            return;
        }

        FlatCertificate cert = _entry.getAuthor().getCertificate();
        if (cert == null) {
            return;
        }

        Signatur signer = new Signatur();
        
        QLevel ql = _entry.getAuthor().getQuality();
        boolean qualifiziert = (ql == QLevel.QCPPLUS)
                || (ql == QLevel.QCPPLUSSEAL) || 
                (ql == QLevel.QCPPLUS_ACCREDITED)
                || (ql == QLevel.QCPPLUS_DE)
                || (ql == QLevel.QCPPLUSSEAL_DE)
                || (ql == QLevel.QCPPLUS_DE_ACCREDITED);
        // A signer counts as qualified only if the QLevel qualifies and the Dokument itself is
        // qualified under ERVB.
        qualifiziert = qualifiziert && dokument.isQualifiziertNachERVB();
        signer.setQualifiziertNachERVB(qualifiziert == false ? "nein" : "ja");
        // For a qualified signer on a ZIP document, the qualification field holds the container
        // signature label instead of "ja".
        if (qualifiziert && "zip".equalsIgnoreCase(dokument.getFormat())) {
            signer.setQualifiziertNachERVB(CONTAINER_SIGNATUR);
        }
        signer.setSigniertAm(signingTime);
        signer.setPruefergebnis(getState(_entry.getCumulated()));
        signer.setSigniertDurch(cert.getSubjectCommonName());
        signer.setBerufsbezogenesAttribut(cert);
        dokument.addSigner(signer);
    }

    private void createPDFAttachmentTag(MetaDataContainerParams _controller, PAdESDocumentEntry attEntry, Dokument zipDokument) {

        Dokument attachment = new Dokument(attEntry.getFilename());
        attachment.setSignaturformat(Signaturformat.PADES);
        if (zipDokument != null) {
            zipDokument.addDokument(attachment);
        }

        // Unsigned PDFs get no status and no signers and return before the final attach.
        if (attEntry.getCumulated() == Signal.NONE) {
            LOG.info("Die Datei (" + attEntry.getFilename() + ") ist nicht signiert.");
            return;
        }        
        
        // Only the first cumulated reason is checked. The note appears only when that reason says
        // the outermost signature is not on the last revision.
        boolean notWholePdfSigned = attEntry.getFirstCumulatedReason().equals(PAdESSignalReasons.OUTERMOST_SIGNATURE_REV_NOT_LAST_REV);
        if (notWholePdfSigned) {
            attachment.setHinweis("Die letzte Revision wurde nicht signiert");
        }

        String state = getState(attEntry.getCumulated());
        attachment.setStatus(state);

        for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds()) {
            if (documentChild instanceof PAdESRevisionEntry) {
                // Revisions nest, so the recursion collects the signatures of every revision on
                // this one PDF attachment.
                parseRevision(attachment, _controller, (PAdESRevisionEntry) documentChild, zipDokument);
            } else {
                LOG.debug("this shouldn't happen, but... " + documentChild.getClass().getSimpleName());
            }
        }

        attachDokument(zipDokument, attachment);
    }

    private void parseRevision(Dokument attachment, MetaDataContainerParams _controller, PAdESRevisionEntry attEntry, Dokument zipDokument) {
        if (attEntry.hasSignatureChilds()) {
            for (VIISignatureEntry signatureEntry : attEntry.getSignatureChilds()) {
                createSignatureProperties(attachment, signatureEntry, _controller);
            }
        }

        for (VIIDocumentEntry documentChild : attEntry.getDocumentChilds()) {
            if (documentChild instanceof PAdESRevisionEntry) {
                parseRevision(attachment, _controller, (PAdESRevisionEntry) documentChild, zipDokument);
            } else if (documentChild instanceof PAdESDocumentEntry) {
                // A PDF embedded in a revision gets its own Dokument, placed in the same ZIP
                // parent or at the top level.
                createPDFAttachmentTag(_controller, (PAdESDocumentEntry) documentChild, zipDokument);
            } else {
                createAttachmentTag(_controller, documentChild, zipDokument);
            }
        }
    }

    public void generate(File file) {
        if (file == null || pruefvermerk == null) {
            return;
        }
        
        String source;
        // The stylesheet with the container section is chosen only when a qualified container
        // signature was stored.
        if (pruefvermerk.getContainersignatur() != null) {
            source = "/de/dalrefen/pruefvermerk/pruefvermerkWithCS.xsl";
        } else {
            source = "/de/dalrefen/pruefvermerk/pruefvermerk.xsl";
        }

        try(InputStream xsltFile = Pruefvermerk.class.getResourceAsStream(source))
        {
            String str = Pruefvermerk.getXML(pruefvermerk);
            LOG.info(str);
            StreamSource xmlSource = new StreamSource(new StringReader(str));
            // setup FOP, Fopfactory, foUserAgent
            FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
            FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
            
            
            try (OutputStream out = new FileOutputStream(file)) {
                Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);
                TransformerFactory factory = TransformerFactory.newInstance();
                // Secure processing restricts external access and extension functions during the
                // XSLT transform.
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                Transformer transformer = factory.newTransformer(new StreamSource(xsltFile));
                Result res = new SAXResult(fop.getDefaultHandler());
                // transform xml into pdf and write into file
                transformer.transform(xmlSource, res);
            }
        }catch(java.lang.Exception ex){
            // On any failure the error is only logged. The output file may already exist and hold
            // partial or empty PDF data.
            LOG.error("", ex);
        }
    }

    private Dokument getDokument(String filename) {
        // The lookup is exact and case-sensitive, covers top-level documents only, and returns the
        // first match.
        for (Dokument dokument : pruefvermerk.getDokumenten()) {
            if (dokument.getDateiName().equals(filename)) {
                return dokument;
            }
        }
        return null;
    }

    /*
     * Liefert zu einer Fehlermeldung den lokalisierten Text
     */
    public static String getFehlermeldung(FehlerMeldung value) {
        LOG.info("message: " + value.name() + " -> " + res.getString(value.name()));
        // A FehlerMeldung name missing from the bundle throws MissingResourceException. The log
        // call above throws it first.
        return res.getString(value.name());
    }
    
    public static String getState(Signal signal) {
        // Anything besides GREEN and RED, including NONE and null, maps to the "unknown" key. The
        // returned text is the localised bundle value.
        String value = (signal == Signal.GREEN) ? "valid" : (signal == Signal.RED) ? "invalid" : "unknown";
        return res.getString(value);
    }

    public static String getString(String value) {
        return res.getString(value);
    }

    public void setXmlPruefvermerk(File file) {
        if (file == null || pruefvermerk == null) {
            return;
        }
        
        try {
            Pruefvermerk.setXML(pruefvermerk, file);
        } catch(java.lang.Exception e) {
            LOG.error("", e);
        }
    }
}
