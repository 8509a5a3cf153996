package de.dalrefen.metadatacontainer;

import static de.dalrefen.testdata.Fixtures.CERT;
import static de.dalrefen.testdata.Fixtures.KEYS;
import static de.dalrefen.testdata.Fixtures.QCERT;
import static de.dalrefen.testdata.Fixtures.QKEYS;
import static de.dalrefen.testdata.Fixtures.cms;
import static de.dalrefen.testdata.Fixtures.write;
import static de.dalrefen.testdata.OsciMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.businesscard.BCKey;
import de.dalrefen.businesscard.BusinessCard;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.pruefvermerk.PruefvermerkReport;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.testdata.Fixtures;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.dalrefen.vii.xkms.eu.impl.StandInVerificationServer;
import de.dalrefen.xml.XML;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class MetaDataContainerTest {
    /**
     * Shared content for the plain attachments, which is also the data their CMS signatures cover.
     */
    private static final byte[] TEXT = "Klage".getBytes(StandardCharsets.UTF_8);

    @TempDir
    File dir;

    /**
     * Builds every parameter a test needs except the target files. The message carries a transport
     * signature made with KEYS and CERT and an untampered author signature made with the qualified
     * pair. Document 0 of the response becomes the OSCI entry and documents 1 onward become the
     * CMS list. Whether the stub is running at call time decides what the verification finds.
     */
    private MetaDataContainerParams params(StandInVerificationServer stub, String vhn, List<File> attachments) throws Exception {
        VerificationServer server = new VerificationServer(new ServiceData(stub.getURI(), new Certificate(stub.getCertificate())), "v");
        File msg = message(dir, "nachricht.xml", KEYS, CERT, QKEYS, QCERT, false);
        VIIResponse r = Fixtures.verification().process(dir, server, new OSCIDocument(msg), attachments);
        MetaDataContainerParams p = new MetaDataContainerParams();
        p.setState(r.getCumulated());
        p.setMessageID("MSG-4711");
        p.setEntranceOnServer(String.valueOf(System.currentTimeMillis()));
        p.setOriginator(new Certificate(CERT));
        BusinessCard bc = new BusinessCard();
        bc.set(BCKey.NAME, "Anwalt");
        bc.set(BCKey.ORGANIZATION, "Kanzlei Recht");
        // The business card supplies the originator name and organization that the transfer note,
        // the metadata and the PDF sender line are checked against.
        p.setOriginatorBusinessCard(new Visitenkarte(bc));
        p.setAttachments(attachments);
        p.setAdditionals(List.of());
        p.setSignatureTimestampsProperties(new Properties());
        p.setVhnXML(vhn);
        p.setOSCI(r.getDocument(0));
        p.setCMS(new ArrayList<>(r.getDocumentChilds().subList(1, r.documentChildCount())));
        p.setXMLRootElementName("MetaDataContainer");
        p.setSchemaURI("metadatacontainer.xsd");
        return p;
    }

    @Test
    void metadataTransferNoteAndPruefvermerk() throws Exception {
        StandInVerificationServer stub = new StandInVerificationServer(0);
        try {
            // Four attachments: a plain text, a detached CMS signature over it made with the
            // qualified pair, a ZIP holding one more text file, and an XJustiz message whose
            // sender file number the Prüfvermerk is expected to pick up.
            List<File> attachments = List.of(write(dir, "klage.txt", TEXT), write(dir, "klage.txt.p7s", cms(TEXT, false, QKEYS, QCERT)),
                    Fixtures.zip(dir, "akte.zip", Map.of("anlage.txt", TEXT)), write(dir, "xjustiz_nachricht.xml",
                            "<nachricht><nachrichtenkopf><aktenzeichen.absender>3 O 12/26</aktenzeichen.absender></nachrichtenkopf></nachricht>"
                                    .getBytes(StandardCharsets.UTF_8)));
            MetaDataContainerParams p = params(stub, "VHN_beA_valid", attachments);
            p.setXMLTargetFile(new File(dir, "meta.xml"));
            // The HTML target lies in a subfolder that does not exist yet, so reading it back
            // below requires generate to create missing parent folders.
            p.setHTMLTargetFile(new File(dir, "out/transfervermerk.html"));
            p.setPdfPruefvermerk(new File(dir, "pruefvermerk.pdf"));
            p.setXmlPruefvermerk(new File(dir, "pruefvermerk.xml"));
            MetaDataContainer.generate(p);

            Document meta = XML.fromStream(p.getXMLTargetFile());
            assertEquals("valid", meta.getDocumentElement().getAttribute("status"));
            // The qualified flag comes from the QcCompliance statement in QCERT, the certificate
            // that made the author signature.
            assertEquals("true", ((Element) meta.getElementsByTagName("AuthorSignature").item(0)).getAttribute("qualifiedSignature"));
            // The business-card organization is expected in the second Organization element (index
            // 1), not the first.
            assertEquals("Kanzlei Recht", meta.getElementsByTagName("Organization").item(1).getTextContent());
            // All four attachment files are counted, the .p7s file included.
            assertEquals(4, meta.getElementsByTagName("Attachment").getLength());
            String html = Files.readString(p.getHTMLTargetFile().toPath());
            assertTrue(html.contains("MSG-4711") && html.contains("klage.txt.p7s") && html.contains("Kanzlei Recht"), html);
            // The CURRENTDATE placeholder token must not remain anywhere in the written HTML.
            assertFalse(html.contains("CURRENTDATE"));

            Document pv = XML.fromStream(p.getXmlPruefvermerk());
            assertEquals(1, pv.getElementsByTagName("ContainerSignatur").getLength());
            assertEquals("3 O 12/26", pv.getElementsByTagName("AbsenderAktenzeichen").item(0).getTextContent());
            // The expected names are in alphabetical order rather than input order. They include
            // the ZIP's inner entry anlage.txt and leave out klage.txt.p7s.
            assertEquals(List.of("akte.zip", "anlage.txt", "klage.txt", "xjustiz_nachricht.xml"), names(pv));
            try (PDDocument pdf = Loader.loadPDF(p.getPdfPruefvermerk())) {
                String text = new PDFTextStripper().getText(pdf);
                // The PDF text must contain five things: the container-signature heading, a sender
                // line built from the business card as name followed by organization, the
                // qualified signer with the profession from QCERT's admission, the word for valid,
                // and the route name.
                assertTrue(text.contains("Containersignatur") && text.contains("Absender: Anwalt, Kanzlei Recht") && text.contains("klage.txt")
                        && text.contains("Max Anwalt, Rechtsanwalt") && text.contains("gültig") && text.contains("Anwaltspostfach"), text);
            }
        } finally {
            stub.stop();
        }
    }

    @Test
    void deMailProtocolAndRelayNotReachable() throws Exception {
        StandInVerificationServer stub = new StandInVerificationServer(0);
        List<File> attachments = List.of(write(dir, "a.txt", TEXT), write(dir, "a.txt.p7s", cms(TEXT, false)),
                write(dir, "De_Mail_Pruefprotokoll.xml", ("<protokoll><x-de-mail-authoritative>ja</x-de-mail-authoritative>"
                        + "<displayname-of-sender>Erika</displayname-of-sender><x-de-mail-sender>erika@de-mail.example</x-de-mail-sender>"
                        + "<x-de-mail-message-id>DM-1</x-de-mail-message-id></protokoll>").getBytes(StandardCharsets.UTF_8)));
        stub.stop();
        MetaDataContainerParams p = params(stub, "VHN_demail_valid", attachments);
        File xml = new File(dir, "pv.xml");
        // PruefvermerkReport is used directly here to write only the XML Prüfvermerk, without
        // going through MetaDataContainer.generate.
        new PruefvermerkReport(p).setXmlPruefvermerk(xml);
        Document pv = XML.fromStream(xml);
        assertEquals("DM-1", pv.getElementsByTagName("Nachrichtenkennzeichen").item(0).getTextContent());
        // The name joins the x-de-mail-sender address and the display name, separated by a comma.
        assertEquals("erika@de-mail.example, Erika", pv.getElementsByTagName("Name").item(0).getTextContent());
        assertEquals("ja", pv.getElementsByTagName("AuthentifizierteAbsender").item(0).getTextContent());
        assertTrue(pv.getElementsByTagName("Uebermittlungsweg").item(0).getTextContent().contains("mit Absenderbestätigung"));
        // Only a.txt counts as a document; neither its .p7s file nor the De-Mail protocol appears.
        assertEquals(List.of("a.txt"), names(pv));
        // With the server down, the error message is the RELAY_NOT_REACHABLE resource text and no
        // Signatur element is produced.
        assertEquals(PruefvermerkReport.getString("RELAY_NOT_REACHABLE"), pv.getElementsByTagName("FehlerMeldung").item(0).getTextContent());
        assertEquals(0, pv.getElementsByTagName("Signatur").getLength());
        // The protocol file is overwritten under the same path while the same params object is
        // reused. This shows the report reads the file again on each call, and that without a
        // display name the Name holds the address alone.
        write(dir, "De_Mail_Pruefprotokoll.xml", "<protokoll><x-de-mail-sender>e@x</x-de-mail-sender></protokoll>".getBytes(StandardCharsets.UTF_8));
        new PruefvermerkReport(p).setXmlPruefvermerk(xml);
        assertEquals("e@x", XML.fromStream(xml).getElementsByTagName("Name").item(0).getTextContent());
    }

    /**
     * Collects the text of every OriginalDateiName element in document order.
     */
    private static List<String> names(Document pv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pv.getElementsByTagName("OriginalDateiName").getLength(); i++) {
            names.add(pv.getElementsByTagName("OriginalDateiName").item(i).getTextContent());
        }
        return names;
    }
}
