/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;

public class Name {
    private final X500Principal principal;

    Name(X500Principal principal) {
        this.principal = principal;
    }

    public String getOrganisation() {
        return FlatCertificate.attribute(principal, BCStyle.O);
    }
}
