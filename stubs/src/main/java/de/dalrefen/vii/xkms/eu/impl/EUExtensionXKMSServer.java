/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.xkms.eu.impl;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.validate.CertificateDatePair;
import de.dalrefen.vii.xkms.XKMSException;
import de.dalrefen.vii.xkms.XKMSServer;
import de.dalrefen.vii.xkms.XKMSValidateResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client of the verification server: POSTs one line a pair (Base64 DER, date in ms); the answer is
 * one signal name a line, then a Base64 SHA256withRSA signature over those lines.
 */
public class EUExtensionXKMSServer implements XKMSServer {
    private final String uri;
    private final X509Certificate signatureCert;
    private final Proxy proxy;

    public EUExtensionXKMSServer(String uri, X509Certificate signatureCert, Proxy proxy) {
        this.uri = uri;
        this.signatureCert = signatureCert;
        this.proxy = proxy;
    }

    public Certificate getSignatureCertificate() {
        return new Certificate(signatureCert);
    }

    @Override
    public XKMSValidateResponse validate(Set<CertificateDatePair> pairs) throws IOException, XKMSException {
        List<CertificateDatePair> order = new ArrayList<>(pairs);
        StringBuilder request = new StringBuilder();
        for (CertificateDatePair p : order) {
            try {
                request.append(Base64.getEncoder().encodeToString(p.getCertificate().getEncoded()))
                        .append(' ').append(p.getDate().getTime()).append('\n');
            } catch (GeneralSecurityException e) {
                throw new XKMSException("certificate not encodable: " + e.getMessage());
            }
        }
        URL url = new URL(uri);
        HttpURLConnection con = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        con.setConnectTimeout(5000);
        con.setReadTimeout(30000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new XKMSException("verification server answered HTTP " + con.getResponseCode());
        }
        String answer = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<>(Arrays.asList(answer.split("\n")));
        if (lines.size() != order.size() + 1) {
            throw new XKMSException("verification server answered " + (lines.size() - 1) + " results for " + order.size());
        }
        String signature = lines.remove(lines.size() - 1);
        Map<CertificateDatePair, Signal> results = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            results.put(order.get(i), Signal.valueOf(lines.get(i)));
        }
        return new XKMSValidateResponse(results, verify(String.join("\n", lines), signature));
    }

    private boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(signatureCert.getPublicKey());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature.trim()));
        } catch (Exception e) {
            return false;
        }
    }
}
