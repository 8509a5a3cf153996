/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509.ext;

import de.dalrefen.ci.asn1.x509.AdmissionSyntax;
import de.dalrefen.ci.asn1.x509.Extension;

public class AdmissionExtension extends Extension {
    public static final String OID = "1.3.36.8.3.3";
    private final AdmissionSyntax syntax;

    public AdmissionExtension(byte[] der) throws java.io.IOException {
        syntax = new AdmissionSyntax(org.bouncycastle.asn1.isismtt.x509.AdmissionSyntax.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(der)));
    }

    public AdmissionSyntax getSyntax() {
        return syntax;
    }
}
