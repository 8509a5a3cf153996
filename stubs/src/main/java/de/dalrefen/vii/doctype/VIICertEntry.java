/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype;

import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.algo.impl.VIICertEntryParameterizedAlgorithmFactory;
import de.dalrefen.vii.common.Signal;

/** A certificate of the tree; its identity is the cumulated signal of its identity object. */
public class VIICertEntry extends VIIEntry {
    private final Certificate certificate;
    private final QLevel quality;
    private final VIIEntry identityObject = new VIIEntry(this);

    public VIICertEntry(VIIEntry parent, Certificate certificate) {
        super(parent);
        this.certificate = certificate;
        this.quality = VIICertEntryParameterizedAlgorithmFactory.qualityOf(certificate.getDelegate());
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public QLevel getQuality() {
        return quality;
    }

    /** The entry that holds the validation result. */
    public VIIEntry getIdentityObject() {
        return identityObject;
    }

    public Signal getIdentity() {
        return identityObject.getCumulated();
    }
}
