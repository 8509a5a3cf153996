/*
 * These tests verify OSCI messages against one local verification server that is started once for
 * the class and shared by every test. OsciMessages.message builds each message with or without
 * signing keys and with an optional tampering flag. verification.process is then called with
 * optional attachment files, and the tests check the signals of the transport signature, the inner
 * content signature, the attachments and the cumulated result. One test uses a server stopped
 * before use to force erroneous XKMS responses. The last test calls
 * DefaultVIIController.isValidationDesired directly.
 */
package de.dalrefen.verfication;

import static de.dalrefen.testdata.Fixtures.CERT;
import static de.dalrefen.testdata.Fixtures.KEYS;
import static de.dalrefen.testdata.Fixtures.write;
import static de.dalrefen.testdata.OsciMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.testdata.Fixtures;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.dalrefen.vii.doctype.osci.OSCISignatureEntry;
import de.dalrefen.vii.doctype.osci.TransportSignatureCertEntry;
import de.dalrefen.vii.xkms.ErroneousXKMSValidateResponse;
import de.dalrefen.vii.xkms.eu.impl.StandInVerificationServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OsciVerificationTest {
    private static StandInVerificationServer stub;
    private static VerificationServer server;
    /**
     * Each test method gets a fresh Verification, while the server fields above are shared.
     */
    private final Verification verification = Fixtures.verification();

    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception {
        // The server is created with 0 and reached through getURI, so the class never fixes an
        // address.
        stub = new StandInVerificationServer(0);
        server = new VerificationServer(new ServiceData(stub.getURI(), new Certificate(stub.getCertificate())), "veriserver");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void signedMessageWithAttachmentIsGreenWithoutReasons() throws Exception {
        // The signed message is paired with a detached attachment: a.txt and its .p7s written
        // beside it in the same directory.
        File msg = message(dir, "nachricht.xml", KEYS, CERT, KEYS, CERT, false);
        write(dir, "a.txt", "x".getBytes(StandardCharsets.UTF_8));
        File sig = write(dir, "a.txt.p7s", Fixtures.cms("x".getBytes(StandardCharsets.UTF_8), false));
        // Both the content file and its signature are passed as attachments so the signature can
        // be checked against the content.
        VIIResponse r = verification.process(dir, server, new OSCIDocument(msg), List.of(new File(dir, "a.txt"), sig));
        // Document 0 is the OSCI message. Its first signature child is expected to be the
        // transport signature, authored by a TransportSignatureCertEntry.
        VIIDocumentEntry osci = r.getDocument(0);
        VIISignatureEntry transport = osci.getSignatureChilds().get(0);
        assertInstanceOf(TransportSignatureCertEntry.class, transport.getAuthor());
        assertEquals(Signal.GREEN, transport.getIntegrity());
        assertEquals(Signal.GREEN, transport.getAuthor().getIdentity());
        // The message's first inner document, "schriftsatz", carries the content signature, which
        // is checked separately from the transport signature.
        assertEquals("schriftsatz", osci.getDocument(0).getFilename());
        assertEquals(Signal.GREEN, osci.getDocument(0).getSignatureChilds().get(0).getCumulated());
        assertEquals(Signal.GREEN, r.getXKMSIntegrity());
        assertEquals(Signal.GREEN, r.getCumulated());
        assertTrue(r.getCumulatedReasons().isEmpty());
    }

    @Test
    void tamperedContentSignatureMakesItRed() throws Exception {
        // With the tamper flag set, the transport signature stays green but the content signature
        // turns red. The cumulated result is expected red with at least one reason, so red
        // outweighs green.
        VIIResponse r = verification.process(dir, server, new OSCIDocument(message(dir, "m.xml", KEYS, CERT, KEYS, CERT, true)), List.of());
        assertEquals(Signal.GREEN, r.getDocument(0).getSignatureChilds().get(0).getIntegrity());
        assertEquals(Signal.RED, r.getDocument(0).getDocument(0).getSignatureChilds().get(0).getIntegrity());
        assertEquals(Signal.RED, r.getCumulated());
        assertFalse(r.getCumulatedReasons().isEmpty());
    }

    @Test
    void unsignedMessageIsGreenAndUnparsableAttachmentYellow() throws Exception {
        // Null keys and certificates produce an unsigned message.
        File msg = message(dir, "m.xml", null, null, null, null, false);
        // Both the five-argument form with false and the four-argument form are expected to give
        // GREEN for the unsigned message.
        assertEquals(Signal.GREEN, verification.process(dir, server, new OSCIDocument(msg), List.of(), false).getCumulated());
        assertEquals(Signal.GREEN, verification.process(dir, server, new OSCIDocument(msg), List.of()).getCumulated());
        // Text bytes under a .pdf name cannot be parsed as a PDF. This yellow document 1 lifts the
        // whole result from green to yellow.
        File broken = write(dir, "kaputt.pdf", "no pdf".getBytes(StandardCharsets.UTF_8));
        VIIResponse r = verification.process(dir, server, new OSCIDocument(msg), List.of(broken));
        assertEquals(Signal.YELLOW, r.getDocument(1).getCumulated());
        assertEquals(Signal.YELLOW, r.getCumulated());
    }

    @Test
    void nothingToVerifyGivesNull() throws Exception {
        // With no OSCI document and only a .txt attachment, which is neither a CMS nor a PDF name,
        // process is expected to return null instead of an empty response.
        assertNull(verification.process(dir, server, null, List.of(write(dir, "n.txt", new byte[1]))));
    }

    @Test
    void serverDownLeavesIdentitiesYellow() throws Exception {
        // This server is stopped before use, so requests to its URI fail while its certificate is
        // still available to build ServiceData.
        StandInVerificationServer gone = new StandInVerificationServer(0);
        gone.stop();
        VerificationServer down = new VerificationServer(new ServiceData(gone.getURI(), new Certificate(gone.getCertificate())), "down");
        // The failed request is recorded as an ErroneousXKMSValidateResponse. The signer's
        // identity is left yellow, not red, and that yellow becomes the cumulated result.
        VIIResponse r = verification.process(dir, down, new OSCIDocument(message(dir, "m.xml", KEYS, CERT, null, null, false)), List.of());
        assertInstanceOf(ErroneousXKMSValidateResponse.class, r.getXKMSResponses().get(0));
        assertEquals(Signal.YELLOW, r.getDocument(0).getSignatureChilds().get(0).getAuthor().getIdentity());
        assertEquals(Signal.YELLOW, r.getCumulated());
    }

    @Test
    void transportCertificatesAreRecheckedOnlyWhileUncheckedOrYellow() throws Exception {
        // The controller is exercised directly, without a Verification run, to check when it asks
        // for a certificate validation.
        DefaultVIIController controller = new DefaultVIIController(dir);
        OSCISignatureEntry sig = new OSCISignatureEntry(null);
        VIICertEntry transport = new TransportSignatureCertEntry(sig, new Certificate(CERT));
        VIICertEntry other = new VIICertEntry(null, new Certificate(CERT));
        // A transport certificate entry is expected to be validated while its identity is unset or
        // YELLOW and skipped once GREEN. A plain VIICertEntry is expected to be validated even
        // when GREEN.
        assertTrue(controller.isValidationDesired(transport));
        transport.getIdentityObject().setCumulated(Signal.YELLOW);
        assertTrue(controller.isValidationDesired(transport));
        transport.getIdentityObject().setCumulated(Signal.GREEN);
        assertFalse(controller.isValidationDesired(transport));
        other.getIdentityObject().setCumulated(Signal.GREEN);
        assertTrue(controller.isValidationDesired(other));
    }
}
