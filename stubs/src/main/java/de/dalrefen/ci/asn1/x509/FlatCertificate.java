/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/** Wraps an X.509 certificate. */
public class FlatCertificate {
    protected final X509Certificate delegate;

    public FlatCertificate(X509Certificate delegate) {
        this.delegate = delegate;
    }

    public X509Certificate getDelegate() {
        return delegate;
    }

    public String getSubjectCommonName() {
        return attribute(delegate.getSubjectX500Principal(), BCStyle.CN);
    }

    public String getIssuerCommonName() {
        return attribute(delegate.getIssuerX500Principal(), BCStyle.CN);
    }

    public SerialNumber getSerialNumber() {
        return new SerialNumber(delegate.getSerialNumber());
    }

    /** The digest of the DER encoding. */
    public byte[] getFingerprint(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(delegate.getEncoded());
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String attribute(X500Principal principal, org.bouncycastle.asn1.ASN1ObjectIdentifier type) {
        RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs(type);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
    }
}
