/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms.eu.impl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in verification server on 127.0.0.1: each posted line (Base64 DER certificate, date in ms)
 * is answered GREEN when the date lies in the certificate's validity, else RED; the answer lines
 * are signed with a key and self-signed certificate made at start.
 */
public class StandInVerificationServer {
    private final HttpServer server;
    private final KeyPair keyPair;
    private final X509Certificate certificate;

    /** Starts on the given port of 127.0.0.1; 0 takes any free one. */
    public StandInVerificationServer(int port) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        keyPair = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Stand-in verification server");
        long now = System.currentTimeMillis();
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public URI getURI() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                StringBuilder lines = new StringBuilder();
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (String line : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (line.isBlank()) {
                        continue;
                    }
                    String[] parts = line.trim().split(" ");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(
                            new ByteArrayInputStream(Base64.getDecoder().decode(parts[0])));
                    Date date = new Date(Long.parseLong(parts[1]));
                    boolean valid = !date.before(cert.getNotBefore()) && !date.after(cert.getNotAfter());
                    lines.append(lines.length() == 0 ? "" : "\n").append(valid ? "GREEN" : "RED");
                }
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(keyPair.getPrivate());
                s.update(lines.toString().getBytes(StandardCharsets.UTF_8));
                body = (lines + "\n" + Base64.getEncoder().encodeToString(s.sign())).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
