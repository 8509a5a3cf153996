package de.dalrefen.server;

import static de.dalrefen.testdata.Fixtures.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.testdata.Fixtures;
import de.dalrefen.verfication.CustomResultBlock;
import de.dalrefen.verfication.OriginatorTransportsignaturUtils;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.validate.CertificateDatePair;
import de.dalrefen.vii.xkms.eu.impl.StandInVerificationServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerificationServerTest {
    @TempDir
    File dir;

    /**
     * Builds a server entry from the stub's URI and certificate; two calls with the same stub and
     * the same name give equal objects.
     */
    private static VerificationServer serverFor(StandInVerificationServer stub, String name) {
        return new VerificationServer(new ServiceData(stub.getURI(), new Certificate(stub.getCertificate())), name);
    }

    @Test
    void checkNowAndValidateTellTheListeners() throws Exception {
        StandInVerificationServer stub = new StandInVerificationServer(0);
        VerificationServer server = serverFor(stub, "veri");
        List<Throwable> causes = new ArrayList<>();
        // The listener receives a null cause on success and the exception on failure.
        server.addConnectionListener((s, cause) -> causes.add(cause));
        assertTrue(server.checkNow());
        assertTrue(server.isOnline());
        assertTrue(server.validate(Set.of(new CertificateDatePair(Fixtures.CERT, new Date()))).isSignatureValid());
        // The listener is called once per checkNow and once per validate, which makes two calls so
        // far; the first one carries no cause.
        assertEquals(2, causes.size());
        assertNull(causes.get(0));
        stub.stop();
        assertFalse(server.checkNow());
        assertFalse(server.isOnline());
        // A failed validate throws IOException but still notifies the listener. The count
        // therefore goes from 2 to 4, with a non-null cause on both new calls.
        assertThrows(IOException.class, () -> server.validate(Set.of(new CertificateDatePair(Fixtures.CERT, new Date()))));
        assertEquals(4, causes.size());
        assertNotNull(causes.get(2));
        assertNotNull(causes.get(3));
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", x -> x.sendResponseHeaders(503, -1));
        busy.start();
        // The 503 server reuses the real server's certificate, so only the response status
        // differs.
        VerificationServer failing = new VerificationServer(new ServiceData(URI.create("http://127.0.0.1:" + busy.getAddress().getPort()), server.getCertificate()), "b");
        // Forcing the state to online first shows that a failed check switches it back to offline
        // instead of keeping the previous state.
        failing.setOnline(true, null);
        assertFalse(failing.checkNow());
        assertFalse(failing.isOnline());
        busy.stop(0);
    }

    @Test
    void equalByName() throws Exception {
        StandInVerificationServer stub = new StandInVerificationServer(0);
        try {
            VerificationServer a = serverFor(stub, "veri");
            // Equality and hash code follow the name: the same stub registered under another name
            // is not equal.
            assertEquals(a, serverFor(stub, "veri"));
            assertEquals(a.hashCode(), serverFor(stub, "veri").hashCode());
            assertNotEquals(a, serverFor(stub, "other"));
        } finally {
            stub.stop();
        }
    }

    @Test
    void certificateIsValidOnlyWithinItsValidity() throws Exception {
        // The Verification singleton is set up with a fresh temporary directory before
        // checkCertificate is called.
        Fixtures.verification();
        StandInVerificationServer stub = new StandInVerificationServer(0);
        try {
            VerificationServer server = serverFor(stub, "veri");
            Certificate cert = new Certificate(Fixtures.CERT);
            VIIResponse r = OriginatorTransportsignaturUtils.checkCertificate(server, cert, new Date(), dir);
            assertEquals(Signal.GREEN, r.getCumulated());
            // CERT is valid from one day before creation to 365 days after. A check date 400 days
            // ahead falls outside that window and gives RED.
            r = OriginatorTransportsignaturUtils.checkCertificate(server, cert, new Date(System.currentTimeMillis() + 400 * DAY), dir);
            assertEquals(Signal.RED, r.getCumulated());
            // Without a server no check is made, and the result is null.
            assertNull(OriginatorTransportsignaturUtils.checkCertificate(null, cert, new Date(), dir));
        } finally {
            stub.stop();
        }
    }

    @Test
    void routeOfTransportCertificateByIssuerKey() throws Exception {
        KeyPair keys = Fixtures.KEYS; // registers "BC" before OriginatorTransportsignaturUtils loads
        KeyStore vhn = OriginatorTransportsignaturUtils.getKeyStore();
        // The keystore's bea entry acts as the issuer: its subject becomes the issuer name, and
        // its private key signs the issued certificate.
        X509Certificate bea = (X509Certificate) vhn.getCertificate("bea");
        X500Name issuer = X500Name.getInstance(bea.getSubjectX500Principal().getEncoded());
        PrivateKey beaKey = (PrivateKey) vhn.getKey("bea", "<keystore-password>".toCharArray());
        Date from = new Date(System.currentTimeMillis() - DAY);
        Date to = new Date(System.currentTimeMillis() + DAY);
        X509Certificate issued = Fixtures.certificate("Kanzlei", keys, issuer, beaKey, from, to);
        assertEquals(CustomResultBlock.Anwaltspostfach, OriginatorTransportsignaturUtils.getBCustomResultBlock(issued));
        // This certificate has the same issuer name but is signed with the subject's own key, and
        // no route is found. The match therefore depends on the signature, not only on the name.
        X509Certificate forged = Fixtures.certificate("Kanzlei", keys, issuer, keys.getPrivate(), from, to);
        assertNull(OriginatorTransportsignaturUtils.getBCustomResultBlock(forged));
        // Routes can also be looked up by a plain name string.
        assertEquals(CustomResultBlock.Justiz, OriginatorTransportsignaturUtils.getCustomResultBlock("justiz"));
    }

    @Test
    void customResultBlockTexts() {
        String html = CustomResultBlock.Anwaltspostfach.getHtmlString(Signal.GREEN);
        assertTrue(html.startsWith("<div") && html.contains("Anwaltspostfach versandt"), html);
        // For NONE the HTML block is null, so callers that pass a signature's state must allow for
        // a null block.
        assertNull(CustomResultBlock.Justiz.getHtmlString(Signal.NONE));
        assertTrue(CustomResultBlock.DE_MAIL.getHtmlForMetadata(Signal.RED).contains("De-Mail"));
        // The summarised-sheet codes have the form VHN_<route>_<state>; YELLOW maps to
        // indeterminate and RED maps to invalid.
        assertEquals("VHN_beA_indeterminate", CustomResultBlock.Anwaltspostfach.getTextForSummarisedinspectionsheet(Signal.YELLOW));
        assertEquals("VHN_beBPo_invalid", CustomResultBlock.Behoerdenpostfach.getTextForSummarisedinspectionsheet(Signal.RED));
    }
}
