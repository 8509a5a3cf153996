/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.osci;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIEntry;

/** The certificate of a message's transport signature. */
public class TransportSignatureCertEntry extends VIICertEntry {
    public TransportSignatureCertEntry(VIIEntry parent, Certificate certificate) {
        super(parent, certificate);
    }
}
