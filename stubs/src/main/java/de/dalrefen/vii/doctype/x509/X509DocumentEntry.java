/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.x509;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** The entry of a certificate checked on its own. */
public class X509DocumentEntry extends VIIDocumentEntry {
    private final VIICertEntry certEntry;

    public X509DocumentEntry(Certificate certificate) {
        super(null);
        certEntry = new VIICertEntry(this, certificate);
        setFilename(certificate.getSubjectCommonName());
    }

    public VIICertEntry getCertEntry() {
        return certEntry;
    }
}
