/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import java.security.cert.X509Certificate;

public class Certificate extends FlatCertificate {

    public Certificate(X509Certificate delegate) {
        super(delegate);
    }

    public Name getSubject() {
        return new Name(delegate.getSubjectX500Principal());
    }

    public Extensions getExtensions() {
        return new Extensions(delegate);
    }
}
