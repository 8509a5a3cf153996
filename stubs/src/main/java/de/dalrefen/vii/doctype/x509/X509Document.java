/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.x509;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.vii.doctype.SourceDocument;

/** A certificate to be checked on its own. */
public class X509Document extends SourceDocument {
    public final FlatCertificate certificate;

    public X509Document(FlatCertificate certificate) {
        super(null);
        this.certificate = certificate;
    }
}
