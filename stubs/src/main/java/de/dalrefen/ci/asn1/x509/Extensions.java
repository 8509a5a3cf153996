/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.x509.ext.AdmissionExtension;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;

public class Extensions {
    private final X509Certificate certificate;

    Extensions(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /** The admission extension (1.3.36.8.3.3) when present; null for any other or absent one. */
    public Extension get(String oid) {
        byte[] value = certificate.getExtensionValue(oid);
        if (value == null || !AdmissionExtension.OID.equals(oid)) {
            return null;
        }
        try {
            return new AdmissionExtension(ASN1OctetString.getInstance(value).getOctets());
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
