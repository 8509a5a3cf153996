/*
 * These tests run Verification end to end and then check the inspection sheets it writes from the
 * resulting VIIResponse. Each test builds its input files in a JUnit temporary directory and calls
 * verification.process. It then renders an XML or HTML sheet into that directory and reads the
 * file back for assertions. The XML test walks nested Document elements of the parsed sheet. The
 * HTML test first needs a running local verification server, which it stops in a finally block.
 */
package de.dalrefen.verfication;

import static de.dalrefen.testdata.Fixtures.CERT;
import static de.dalrefen.testdata.Fixtures.KEYS;
import static de.dalrefen.testdata.Fixtures.cms;
import static de.dalrefen.testdata.OsciMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bos.vr.profile.v1_0.zip.ZIPDocumentType;
import bos.vr.profile.v1_0.zip.ZIPStatusMessageEnum;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.testdata.Fixtures;
import de.dalrefen.verfication.zip.ZIPDocumentEntry;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.dalrefen.vii.xkms.eu.impl.StandInVerificationServer;
import de.dalrefen.xml.XML;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class InspectionSheetTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * Verification from Fixtures.verification().
     */
    private final Verification verification = Fixtures.verification();

    /**
     * A new temporary directory is injected per test. Inputs, the processed archive and the
     * written sheets all live here.
     */
    @TempDir
    File dir;

    @Test
    void xmlSheetOfZipResponse() throws Exception {
        // LinkedHashMap keeps insertion order for the map handed to Fixtures.zip. Only b.txt.p7s
        // lacks its content file, because a.txt.p7s has a.txt beside it. That makes b.txt.p7s the
        // entry the sheet must report as a signature without content.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("a.txt", new byte[] { 1 });
        entries.put("a.txt.p7s", cms(new byte[] { 1 }, false));
        entries.put("b.txt.p7s", cms(new byte[] { 2 }, false));
        // The server argument is null, so no identity check is made. Only structure and integrity
        // reach the sheet.
        VIIResponse r = verification.process(dir, null, Fixtures.zip(dir, "akte.zip", entries));
        File xml = new File(dir, "sheet.xml");
        // The code string is expected to appear verbatim as the sheet's AdditionalData text, as
        // asserted below.
        verification.createXMLIS(r, "VHN_beA_valid", xml);
        Document doc = XML.fromStream(xml);
        // The first Document element in document order is expected to be the zip container itself,
        // with its entries nested inside it.
        Element zip = (Element) doc.getElementsByTagName("Document").item(0);
        assertEquals(ZIPDocumentType.DOCUMENTTYPE.value(), zip.getAttribute("type"));
        // Calling getElementsByTagName on the zip element searches all its descendants in document
        // order. Because a.txt is consumed as content of a.txt.p7s and gets no element of its own,
        // item(1) is expected to be the lost signature.
        Element lost = (Element) zip.getElementsByTagName("Document").item(1);
        assertEquals("b.txt.p7s", lost.getAttribute("name"));
        assertEquals(ZIPStatusMessageEnum.CMSENTRYWITHOUTCONTENT.value(), lost.getElementsByTagName("Result").item(0).getTextContent());
        assertEquals("VHN_beA_valid", doc.getElementsByTagName("AdditionalData").item(0).getTextContent());
        // An unknown proof-of-origin code must be rejected with IllegalArgumentException instead
        // of producing a sheet.
        assertThrows(IllegalArgumentException.class, () -> verification.createXMLIS(r, "VHN_unknown", xml));
        assertTrue(((ZIPDocumentEntry) r.getDocument(0)).getDocumentDescription().getCaption(Locale.GERMAN).contains("akte.zip"));
    }

    @Test
    void htmlSheetsOfOsciMessageAndCertificateCheck() throws Exception {
        // The server is created with 0 and always addressed through getURI and getCertificate, so
        // the test never hard-codes an address.
        StandInVerificationServer stub = new StandInVerificationServer(0);
        // The finally block stops the server even when an assertion fails, so it does not outlive
        // the test.
        try {
            // ServiceData pairs the server URI with the certificate it presents. The string "v" is
            // only passed through as given.
            VerificationServer server = new VerificationServer(new ServiceData(stub.getURI(), new Certificate(stub.getCertificate())), "v");
            // The final false leaves the content signature intact, unlike the tampered case in
            // OsciVerificationTest. That is why a GREEN cumulated result is expected.
            VIIResponse r = verification.process(dir, server, new OSCIDocument(message(dir, "m.xml", KEYS, CERT, KEYS, CERT, false)), List.of());
            assertEquals(Signal.GREEN, r.getCumulated());
            File html = new File(dir, "osci.html");
            // The block is taken for GREEN so that the page can be checked for containing it
            // verbatim, and the createHtml output for lacking it.
            String block = CustomResultBlock.Anwaltspostfach.getHtmlString(Signal.GREEN);
            // Three renderings are compared on the same file. With true, the custom block and
            // transport signature section appear. With null and false, the transport signature
            // text is absent. The overload taking the title "T" shows it again.
            verification.createOSCIHTMLIS(r, block, true, 0, html);
            String page = Files.readString(html.toPath());
            // Passing the page as the failure message prints the whole HTML when the heading is
            // missing.
            assertTrue(page.contains("Prüfprotokoll der OSCI-Nachricht"), page);
            assertTrue(page.contains("Alle Prüfungen waren erfolgreich."));
            assertTrue(page.contains(block));
            assertTrue(page.contains("Transportsignatur") && page.contains("schriftsatz"));
            // createHtml overwrites the same file. The custom OSCI block must not appear in this
            // generic rendering.
            verification.createHtml(r, html, "T");
            assertFalse(Files.readString(html.toPath()).contains(block));
            verification.createOSCIHTMLIS(r, null, false, 0, html);
            assertFalse(Files.readString(html.toPath()).contains("Transportsignatur"));
            verification.createOSCIHTMLIS(r, 0, html, "T");
            assertTrue(Files.readString(html.toPath()).contains("Transportsignatur"));
            // This is a separate check of the certificate alone against the server at the current
            // time. It yields its own response, which createCertHTMLIS renders and which must name
            // the subject and show green.
            VIIResponse cert = OriginatorTransportsignaturUtils.checkCertificate(server, new Certificate(CERT), new Date(), dir);
            verification.createCertHTMLIS(cert, html);
            page = Files.readString(html.toPath());
            assertTrue(page.contains("Erika Mustermann") && page.contains("green"), page);
        } finally {
            stub.stop();
        }
    }
}
